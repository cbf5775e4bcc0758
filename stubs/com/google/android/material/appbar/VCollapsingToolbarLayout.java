package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/**
 * Stand-in for the phone maker's fork of Material's CollapsingToolbarLayout: the Material layout
 * plus the multi-choice mode and toolbar link the app sets.
 */
public class VCollapsingToolbarLayout extends CollapsingToolbarLayout {
    public VCollapsingToolbarLayout(Context context) {
        super(context);
    }

    public VCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Multi-choice (selection) mode: the toolbar then shows its own title (the selection count the
     * app sets), so the layout's big title is turned off; leaving the mode turns it back on.
     */
    public void setMultiChoiceMode(boolean multiChoice) {
        setTitleEnabled(!multiChoice);
    }

    /**
     * Names the toolbar that shows menu {@code menuRes} for this header (the maker's layout
     * mirrors it while expanded). The app has the toolbar inflate that menu itself, and the plain
     * Material layout draws no second copy, so the stand-in has nothing to add.
     */
    public void setTranslationToolbar(Toolbar toolbar, int menuRes) {
    }
}
