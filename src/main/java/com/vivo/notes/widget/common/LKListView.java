package com.vivo.notes.widget.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * List of search results. When its notify text is visible it draws that text ("no result")
 * centred, at the vertical position set by setNotifyVerticalPos (the middle by default). With
 * click-will-back on, a tap on the list leaves the search of the SearchControl it belongs to.
 * Scrolling it closes the keyboard.
 */
public class LKListView extends ListView {
    private final TextPaint notifyPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String notifyText;
    private boolean notifyVisible;
    private int notifyVerticalPos = -1;
    private boolean clickWillBack;
    private SearchControl searchControl;
    private float downY;
    private boolean dragged;

    public LKListView(Context context) {
        this(context, null);
    }

    public LKListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        notifyPaint.setTextAlign(Paint.Align.CENTER);
        notifyPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
        notifyPaint.setColor(0xff999999);
        setWillNotDraw(false);
    }

    void setSearchControl(SearchControl control) {
        searchControl = control;
    }

    public void setNotifyText(String text) {
        notifyText = text;
        invalidate();
    }

    public void setNotifyVisible(boolean visible) {
        notifyVisible = visible;
        invalidate();
    }

    /**
     * Baseline of the notify text from the list's top, in pixels.
     */
    public void setNotifyVerticalPos(int pos) {
        notifyVerticalPos = pos;
        invalidate();
    }

    public void setClickWillBack(boolean willBack) {
        clickWillBack = willBack;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (searchControl != null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downY = ev.getY();
                dragged = false;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                if (Math.abs(ev.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragged = true;
                }
                searchControl.hideKeyboard();
            } else if (clickWillBack && !dragged && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                searchControl.exitSearch();
                return true;
            }
        }
        return handled;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (notifyVisible && notifyText != null) {
            int y = notifyVerticalPos >= 0 ? notifyVerticalPos : getHeight() / 2;
            canvas.drawText(notifyText, getWidth() / 2f, y, notifyPaint);
        }
    }
}
