/*
 * A container for drag-sort folder rows that holds one child and pins it to the top or the bottom
 * of its own box, based on the stored gravity. onMeasure takes the width from the spec. The height
 * also comes from the spec, except when the spec is UNSPECIFIED; then it uses a positive
 * layout-params height, or else the child's measured height. onLayout then places the child in
 * that box.
 */
package com.vivo.notes.widget.common.list;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.notes.NoteFolderListItem;

public class DragSortFolderItemView extends NoteFolderListItem {
    private int gravity;

    protected DragSortFolderItemView() {
        super(null, null);
    }

    /**
     * Together with setGravity this only stores an int, which onLayout reads here; ordinary parent
     * gravity handling is bypassed.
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

        // Only Gravity.TOP puts the child at y 0. Any other value aligns the child's bottom with
        // the box's bottom; for example, a 200px box with a 120px child places it from 80 to 200.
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

        // The child is measured again only when it has requested layout; otherwise its earlier
        // measured height is reused below.
        if(child.isLayoutRequested()) {
            int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measureChild(child, widthMeasureSpec, widthSpec);
        }

        // With EXACTLY or AT_MOST the spec size is kept as is, even when it is taller than the
        // child.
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
