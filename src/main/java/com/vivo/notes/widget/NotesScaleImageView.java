/*
 * Sizes the night-aware image view to the space its parent offers, multiplied by the global font
 * scale and always passed on as an exact size.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.util.AttributeSet;

import app.util.NotesStaticUtils;

public class NotesScaleImageView extends NotesNightImageView {
    
    public NotesScaleImageView(Context context) {
        super(context);
    }

    public NotesScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotesScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        // An offered width of 48px with a font scale of 1.25 gives 60.5, which truncates to 60.
        // The spec mode is ignored, so an unspecified spec of size 0 yields 0.
        int mWidth = (int) (measuredWidth * NotesStaticUtils.sFontScale + 0.5f);
        int mHeight = (int) (measuredHeight * NotesStaticUtils.sFontScale + 0.5f);
        super.onMeasure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY), 
                MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
    }
}
