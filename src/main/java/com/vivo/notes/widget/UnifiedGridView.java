/*
 * GridView that measures itself at the full height of all its rows, so it can sit inside a
 * scrolling parent and show every item without scrolling on its own.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class UnifiedGridView extends GridView {

    /**
     * The shift gives the largest size that fits in the size bits of a MeasureSpec, and AT_MOST
     * lets the grid take as much of it as its rows need.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with an unbounded height so every row is laid out
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    public UnifiedGridView(Context context) {
        super(context);
    }

    public UnifiedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnifiedGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UnifiedGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
