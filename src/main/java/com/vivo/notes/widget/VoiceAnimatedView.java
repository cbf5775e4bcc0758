/*
 * Draws a row of 57 rounded bars that jump to new random target heights every 200 ms and ease
 * linearly toward them in between. init must run once first to load the sizes, the height table
 * and the paint and to allocate the height arrays; start, stop and resume then only change flags
 * and restart the clock. Each onDraw checks whether 200 ms have passed, turns the targets into
 * current heights and draws fresh targets, then interpolates every bar and, while animating,
 * schedules the next frame.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.vivo.notes.R;

import java.util.Random;

import app.util.LogUtils;

public class VoiceAnimatedView extends View {
    private boolean animating = false;
    private float density;
    private long animStartTime;
    private int minBarHeight;
    private int barWidth;
    private int barSpacing;
    private int[] barHeightTable;
    private int[] currentHeights;
    private int[] targetHeights;
    private boolean stopped = false;
    private Paint paint;
    private RectF barRect;
    private static final float[] VOLUME_CURVE = new float[]{0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 0.9f, 0.8f, 0.7f, 0.6f, 0.5f};
    private Random random;
    private float volumePercent;
    private boolean initialized = false;

    public VoiceAnimatedView(Context context) {
        super(context);
    }

    // Draws one of the 57 bars; bar 28 sits in the horizontal centre
    private void drawBar(int index, Canvas canvas, long now) {
        // The elapsed fraction of the 200 ms step; onDraw resets the clock once it reaches 200, so
        // the fraction stays below 1. E.g. current 10, target 30 and 100 ms elapsed give 0.5 and a
        // height of 20.
        float percent = ((float) (now - this.animStartTime)) * 1.0f / ((float) 200);
        int tempHeight = (int) (((float) this.currentHeights[index]) + (((float) (this.targetHeights[index] - this.currentHeights[index])) * percent));
        tempHeight = Math.max(this.minBarHeight, tempHeight);
        // Each index step moves one bar width plus spacing from the centred bar 28, e.g. a view
        // width of 400, a bar width of 4 and spacing of 2 put bar 30 at 198 + 12 = 210.
        this.barRect.left = ((((float) getWidth()) - ((float) this.barWidth)) * 0.5f) + ((float) ((index - 28) * (this.barSpacing + this.barWidth)));
        this.barRect.right = this.barRect.left + ((float) this.barWidth);
        // Bars are centred vertically and are never shorter than minBarHeight.
        this.barRect.top = (((float) getHeight()) - ((float) tempHeight)) * 0.5f;
        this.barRect.bottom = this.barRect.top + ((float) tempHeight);
        canvas.drawRoundRect(this.barRect, 5.0f, 5.0f, this.paint);
    }

    private int computeBarHeight(int index) {
        int randRatio = this.random.nextInt(35);
        // Each run of 11 bars shares one entry of the height table, clamped to its last entry;
        // e.g. bar 13 uses entry 1.
        int pose = Math.min(index / 11, this.barHeightTable.length - 1);
        // The table value is scaled by density and rounded to whole pixels.
        int vol = (int) ((((float) this.barHeightTable[pose]) * this.density) + 0.5f);
        // A random factor from 0.65 to 0.99, since randRatio runs from 0 to 34.
        vol = (int) ((0.65d + (((double) randRatio) / 100.0d)) * ((float) vol));
        if (index != 28) {
            // Side bars get a further random fraction and a curve weight set by their place within
            // their run of 11, e.g. bar 13 uses weight 0.7; the min keeps the curve index in range
            // when the table index was clamped.
            vol = (int) (this.random.nextFloat() * ((float) vol) * VOLUME_CURVE[Math.min(index - (pose * 11), VOLUME_CURVE.length - 1)]);
        }
        return Math.max(vol, this.minBarHeight);
    }

    private void generateTargetHeights() {
        for (int i = 0; i < this.targetHeights.length; i++) {
            this.targetHeights[i] = computeBarHeight(i);
        }
    }

    /**
     * Runs only once; later calls are ignored, even with another context.
     */
    public void init(Context context) {
        if (!this.initialized) {
            Resources res = context.getResources();
            this.density = res.getDisplayMetrics().density;
            this.minBarHeight = res.getDimensionPixelSize(R.dimen.voice_bar_min_h);
            this.barWidth = res.getDimensionPixelSize(R.dimen.voice_bar_w);
            this.barSpacing = res.getDimensionPixelSize(R.dimen.voice_bar_spacing);
            this.barHeightTable = res.getIntArray(R.array.voice_bar_heights);
            // 57 matches the centre index 28 used in drawing, giving 28 bars on each side.
            this.currentHeights = new int[57];
            for (int i = 0; i < this.currentHeights.length; i++) {
                this.currentHeights[i] = this.minBarHeight;
            }
            this.targetHeights = new int[57];
            this.paint = new Paint();
            this.paint.setColor(res.getColor(R.color.player_seekbar_play_bg));
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setAntiAlias(true);
            this.barRect = new RectF();
            this.random = new Random();
            this.initialized = true;
        }
    }

    /**
     * Restarts only after stopVoiceAnim; it does nothing before init or while already running.
     */
    public void resumeVoiceAnim() {
        if (this.initialized && this.stopped) {
            startVoiceAnim();
        }
    }

    /**
     * Requires init first, since generating targets uses the arrays and the Random set up there.
     */
    public void startVoiceAnim() {
        LogUtils.debug("VoiceAnimatedView", "startVoiceAnim");
        this.animStartTime = System.currentTimeMillis();
        this.animating = true;
        this.stopped = false;
        generateTargetHeights();
        invalidate();
    }

    public void stopVoiceAnim() {
        LogUtils.debug("VoiceAnimatedView", "stopVoiceAnim");
        // Clearing animating ends the redraw loop, so the bars stay at the last drawn frame.
        this.animating = false;
        this.stopped = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until init has allocated the arrays.
        if (this.currentHeights != null && this.targetHeights != null) {
            long now = System.currentTimeMillis();
            // Once a step has elapsed, the old targets become the starting heights and new targets
            // are drawn, so each bar moves on from where the last step ended.
            if (now - this.animStartTime >= 200) {
                this.animStartTime = now;
                for (int i = 0; i < this.currentHeights.length; i++) {
                    this.currentHeights[i] = this.targetHeights[i];
                }
                generateTargetHeights();
            }
            drawBar(28, canvas, now);
            // Draws outward in mirrored pairs i and 56 - i, from 27 with 29 down to 0 with 56.
            for (int i = 27; i >= 0; i--) {
                drawBar(i, canvas, now);
                drawBar((57 - i) - 1, canvas, now);
            }
            if (this.animating) {
                // Queues the next frame, giving a redraw loop for as long as animating stays true.
                postInvalidate();
            }
        }
    }

    public void setCurrentVolumePercent(float volumePercent) {
        // Values below 0.1 are raised, e.g. 0.05 becomes 0.2; values of 0.1 and above are stored
        // unchanged.
        this.volumePercent = volumePercent < 0.1f ? ((2.0f * volumePercent) + 0.1f) : volumePercent;
    }

    public VoiceAnimatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceAnimatedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
