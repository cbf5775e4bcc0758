/*
 * A RecyclerView whose height is capped at a resource dimension plus the navigation bar height.
 * The cap is applied by shrinking the height measure spec's size before the normal measure runs.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.notes.NotesApplication;

import app.util.NotesStaticUtils;

public class NoteRecyclerView extends RecyclerView {

    /**
     * The cap is computed once per instance during construction, using the application singleton's
     * resources, so later changes to the navigation bar height are not picked up.
     */
    private int maxHeight = (int) NotesApplication.getInstance().getResources().getDimension(2131165478) + NotesStaticUtils.getNavigationBarHeight();

    public NoteRecyclerView(Context context) {
        super(context);
    }

    public NoteRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoteRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int specHeight = MeasureSpec.getSize(heightSpec);
        int mode = MeasureSpec.getMode(heightSpec);
        // Only the size is clamped; the mode is kept. For example, an AT_MOST spec of 2000 px with
        // a 900 px cap becomes AT_MOST 900, while a spec of 900 or less is passed through
        // unchanged.
        if (specHeight > maxHeight) {
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, mode);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
