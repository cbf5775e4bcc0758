package com.vos.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/**
 * Stand-in for the phone maker's OS title bar widget: an AndroidX Toolbar (title, navigation
 * button, menu) plus the two switches the app calls under their short names.
 */
public class VToolBar extends Toolbar {
    public VToolBar(Context context) {
        super(context);
    }

    public VToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * b: style switch the app turns on for a bar inside a collapsing title layout (Notes,
     * NotesScaleToolbarLayout). That look is the maker's theming; the plain Toolbar has no
     * counterpart, so the stand-in changes nothing.
     */
    public void b(boolean insideCollapsingLayout) {
    }

    /** f: shows (true) or hides (false) the navigation button; callers set its icon right after. */
    public void f(boolean showNavigation) {
        if (!showNavigation) {
            setNavigationIcon(null);
        }
    }
}
