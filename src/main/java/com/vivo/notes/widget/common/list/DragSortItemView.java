/*
 * A container for drag-sort note rows, matching the folder variant: it holds one child and lays it
 * flush to the top when the gravity is TOP, and flush to the bottom otherwise. Measuring keeps the
 * spec width, and uses the spec height unless the spec is UNSPECIFIED. In that case it takes a
 * positive layout-params height or the child's own height.
 */
package com.vivo.notes.widget.common.list;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.notes.NoteListItem;

public class DragSortItemView extends NoteListItem {
    private int gravity;

    protected DragSortItemView() {
        super(null, null);
    }

    /**
     * Returns the value stored by setGravity; onLayout uses it to choose the child's vertical
     * position.
     */
    @Override
    public int getGravity() {
        return gravity;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View child = getChildAt(0);

        if(child == null) {
            return;
        }

        // Any gravity other than TOP anchors the child to the bottom; for example, a 150px box and
        // a 100px child place it at 50 to 150.
        if (gravity == Gravity.TOP) {
            child.layout(0, 0, getMeasuredWidth(), child.getMeasuredHeight());
        } else {
            child.layout(0, getMeasuredHeight() - child.getMeasuredHeight(), getMeasuredWidth(),
                           getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        View child = getChildAt(0);

        if(child == null) {
            setMeasuredDimension(0, width);
            return;
        }

        // Skips measuring the child again unless it asked for layout, and then relies on its last
        // measured height.
        if(child.isLayoutRequested()) {
            int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measureChild(child, widthMeasureSpec, widthSpec);
        }

        // The fallback height applies only in UNSPECIFIED mode; a positive layout-params height
        // wins over the child's size.
        if(heightMode == MeasureSpec.UNSPECIFIED) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if(lp.height > 0) {
                height = lp.height;
            } else {
                height = child.getMeasuredHeight();
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void setGravity(int gravity2) {
        gravity = gravity2;

    }

}
