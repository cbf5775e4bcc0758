/*
 * A ViewPager whose swiping can be switched off. While the flag set by setScanScroll is false,
 * both touch callbacks return false without passing the event on, so the pager neither intercepts
 * nor handles drags. Any exception thrown by ViewPager's own touch handling is logged and treated
 * as an unhandled event.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.util.LogUtils;

public class NotesViewPager extends ViewPager {
    /**
     * Starts as true, so swiping works until setScanScroll(false) is called.
     */
    private boolean mIsScanScroll = true;

    public NotesViewPager(Context context) {
        super(context);
    }

    public NotesViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // The && short-circuits, so while disabled ViewPager never sees the event and its drag
            // tracking is not updated.
            return mIsScanScroll && super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            LogUtils.errorWithThrowable("NotesViewPager", "onInterceptTouchEvent ", e);
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return mIsScanScroll && super.onTouchEvent(ev);
        } catch (Exception e) {
            LogUtils.errorWithThrowable("NotesViewPager", "onTouchEvent ", e);
            return false;
        }
    }

    public void setScanScroll(boolean isScanScroll) {
        mIsScanScroll = isScanScroll;
    }
}
