/*
 * Stands in for another view: it takes exactly that view's measured size and draws that view onto
 * its own canvas. It draws nothing while no view is set.
 */
package com.vivo.notes.widget.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class FakeView extends View {

    private View fakedView;

    public FakeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (fakedView != null) {
            fakedView.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs. setFakedView must have been called, and the faked view
        // measured, before this view is laid out.
        super.onMeasure(MeasureSpec.makeMeasureSpec(fakedView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(fakedView.getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    public void setFakedView(View fakedView) {
        this.fakedView = fakedView;
    }
}
