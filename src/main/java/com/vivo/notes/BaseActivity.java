/*
 * Base activity that sets up the status bar through StatusBarUtils after super.onCreate, unless
 * NotesStaticUtils reports it is already set.
 */
package com.vivo.notes;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.util.NotesStaticUtils;
import app.util.StatusBarUtils;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!NotesStaticUtils.isStatusBarSet(this)) {
            StatusBarUtils.setupStatusBar(this);
        }
    }
}
