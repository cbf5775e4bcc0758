/*
 * A TabLayout that can stop its tabs from getting touches: after setCanClickable(false),
 * onInterceptTouchEvent claims every event.
 */
package com.vivo.notes.widget.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.material.tabs.TabLayout;

public class NotesTabLayout extends TabLayout {

    private boolean clickable = true;

    public NotesTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotesTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(clickable) {
            return super.onInterceptTouchEvent(ev);
        }
        // Returning true sends the gesture to this layout's own onTouchEvent, so the tab views
        // never see it.
        return true;
    }

    public void setCanClickable(boolean state) {
        clickable = state;
    }
}
