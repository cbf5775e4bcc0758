/*
 * Shows the settings fragment after a referrer check, closing at once when the referrer names a
 * package other than the two allowed.
 */
package com.vivo.notes;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.notes.security.SecurityWrappedIntent;

import app.util.LogUtils;
import app.util.NotesStaticUtils;

public class SettingsActivity extends BaseActivity {

    @Override
    public Intent getIntent() {
        // Wraps the launch intent once and stores it, so later calls reuse the same wrapper.
        Intent s = super.getIntent();
        if (!(s instanceof SecurityWrappedIntent)) {
            s = new SecurityWrappedIntent(s);
            setIntent(s);
        }
        return s;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String from = NotesStaticUtils.getReflectReferrer(this);
        LogUtils.debug("SettingsActivity", "---onCreate--- from:" + from);
        // An empty referrer passes; the return after finish() keeps the layout and fragment from
        // being set up.
        if (!TextUtils.isEmpty(from)
                && !"com.vivo.notes".equals(from)
                && !"com.android.settings".equals(from)) {
            finish();
            return;
        }

        setContentView(2131493131);

        FragmentManager fragmentManager = getFragmentManager();
        android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        android.app.Fragment settingsFragment = new SettingsFragment();
        fragmentTransaction.replace(R.id.settings_fragment_container, settingsFragment).commit();
    }
}
