/*
 * Plays a short white fade across the whole view, drawing one step per frame from a ten-entry
 * alpha table and requesting the next frame at the end of onDraw. The expanded flag sets the
 * direction: when collapsed the mask fades in towards opaque, and when expanded it fades out. At
 * either end the flag flips and further invalidation is switched off. A finished fade-out also
 * hides the view and reports a color to the update listener. While expanded, the mask consumes
 * touches and reports them to the touch listener.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.util.LogUtils;

public class NotesMaskView extends View {
    private static final String TAG = "NotesMaskView";

    private OnNotesMaskViewUpdateListener updateListener;
    private int[] forwardColors;
    private int[] backwardColors;
    private int scanIndex = 0;
    private boolean invalidateEnabled = true;
    private boolean expanded = false;
    private OnTouchDelegateGroupStatusListener touchListener;
    private float[] forwardSteps = new float[] {
        0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f
    };
    private float[] backwardSteps = new float[] {
        0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f
    };

    public interface OnTouchDelegateGroupStatusListener {
        void onGroupStatusChanged();
    }

    public interface OnNotesMaskViewUpdateListener {
        public void onIndexChanged(int index);
        public void onColorChanged(int color);
    }

    public NotesMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors();
    }

    public NotesMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initColors();
    }

    private void initColors() {
        forwardColors = new int[forwardSteps.length];
        for (int index = 0; index < forwardSteps.length; index++ ) {
            // Each step becomes white with the step as its alpha; 0.1 gives alpha 26, so the table
            // runs from nearly clear to opaque.
            forwardColors[index] = toColor(forwardSteps[index], 1.0f, 1.0f,1.0f) ;
        }

        backwardColors = new int[backwardSteps.length];
        for (int index = 0; index < backwardSteps.length; index++) {
            backwardColors[index] = toColor(backwardSteps[index], 1.0f, 1.0f, 1.0f);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent evt) {
        LogUtils.debug(TAG, "NotesMaskView.dispatchTouchEvent");
        // Returning false while collapsed lets touches fall through to the views below. When
        // expanded, every event, not only taps, is consumed and reported.
        if (!expanded) {
            return false;
        } else {
            if (null != touchListener) {
                touchListener.onGroupStatusChanged();
            }
        }
        return true;
    }

    // packs 0..1 channel values into an ARGB int
    public static int toColor(float alpha, float red, float green, float blue) {
        // Each channel is scaled to 0..255 and rounded by adding 0.5, so 0.5 becomes 128. Inputs
        // outside 0..1 are not clamped and would spill into the neighboring bytes.
        return ((int) (alpha * 255.0f + 0.5f) << 24) |
               ((int) (red * 255.0f + 0.5f) << 16) |
               ((int) (green * 255.0f + 0.5f) << 8) |
               (int) (blue * 255.0f + 0.5f);
    }

    @Override
    public void invalidate() {
        if (invalidateEnabled) {
            super.invalidate();
        }
    }

    private boolean ended = false;
    private boolean animating = false;

    @Override
    protected void onDraw(Canvas canvas) {
        animating = true;

        if (!expanded) {
            canvas.drawColor(forwardColors[scanIndex]);
            scanIndex++;
        } else {
            canvas.drawColor(backwardColors[scanIndex]);
            scanIndex--;
        }

        // A fade-in from index 0 draws indices 0 to 9 and stops when the index reaches 10, leaving
        // it at 9 with expanded true. A fade-out from 9 draws 9 down to 1 and stops at 0, so its
        // last frame has alpha 0.2 before the view is hidden.
        if (scanIndex > (forwardSteps.length - 1) || scanIndex <= 0) {
            if (scanIndex > (forwardSteps.length - 1)) {
                LogUtils.verboseIfEnabled(TAG, "mScanIndex > " + (forwardSteps.length - 1));
                scanIndex = backwardSteps.length - 1;
            } else {
                LogUtils.verboseIfEnabled(TAG, "mScanIndex <= 0 ");
                scanIndex = 0;
            }
            if (expanded) {
                expanded = false;
            } else {
                expanded = true;
            }
            // From here on, invalidate does nothing, so the next run needs setIsInvalidate(true)
            // as well as setIsExpand.
            invalidateEnabled = false;
            animating = false;
            if (!expanded) {
                setVisibility(View.INVISIBLE);
                if (updateListener != null) {
                    updateListener.onColorChanged(Color.parseColor("#f6f6f6"));
                }
                ended = false;
            }
        }
        invalidate();
    }

    public void setIsExpand(boolean isExpand) {
        expanded = isExpand;
        if (expanded) {
            // Placing the index at the matching end of the table makes the next onDraw start the
            // run in the chosen direction.
            scanIndex = backwardSteps.length - 1;
        } else {
            scanIndex = 0;
            if (updateListener != null) {
                updateListener.onIndexChanged(0);
            }
        }
    }

    public void setIsInvalidate(boolean state) {
        invalidateEnabled = state;
    }

    public void setOnNotesMaskViewUpdateListener(OnNotesMaskViewUpdateListener l) {
        updateListener = l;
    }

    public void setOnTouchDelegateGroupStatusListener(OnTouchDelegateGroupStatusListener listener) {
        this.touchListener = listener;
    }
}
