/*
 * A ViewPager whose swiping disableSwipe turns off and enableSwipe turns back on.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    /**
     * When false, the pager neither intercepts nor handles touches, so they stay with the children
     * or pass up to the parent.
     */
    private boolean mEnable = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomViewPager(Context context) {
        super(context);
    }

    public void disableSwipe() {
        mEnable = false;
    }

    public void enableSwipe() {
        mEnable = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // An IllegalArgumentException from ViewPager is printed, and the event is not intercepted.
        try {
            if (mEnable) {
                return super.onInterceptTouchEvent(event);
            } else {
                return false;
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mEnable) {
            // Any exception from ViewPager is printed, and the event is still reported as handled.
            try {
                return super.onTouchEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }
        return false;
    }
}
