/*
 * Applies night-mode treatment to an AppCompat image view through
 * NotesStaticUtils.switchViewNightMode, using mode 0 by default and 1 once
 * setIsSupportNightModel(true) is called. The constructors apply mode 0 because the flag is still
 * false at that point, and each setter call reapplies the mode at once.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.util.NotesStaticUtils;

public class NotesNightImageView extends AppCompatImageView {
    private boolean nightModeSupported = false;
    
    public NotesNightImageView(Context context) {
        super(context);
        applyNightMode();
    }

    public NotesNightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyNightMode();
    }

    public NotesNightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyNightMode();
    }

    private void applyNightMode() {
        int nightModel = nightModeSupported ? 1 : 0;
        NotesStaticUtils.switchViewNightMode(this, nightModel);
    }

    public void setIsSupportNightModel(boolean isSupported) {
        nightModeSupported = isSupported;
        applyNightMode();
    }
}
