/*
 * Dialog subclass that also serves as a click listener; its onClick does nothing.
 */
package com.vivo.notes.widget;

import android.app.Dialog;
import android.view.View;

public class BaseDialog extends Dialog implements View.OnClickListener {
    protected BaseDialog() {
        super(null);
    }

    @Override
    public void onClick(View view) {
    }
}
