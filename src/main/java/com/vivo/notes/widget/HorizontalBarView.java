/*
 * A thin horizontal progress bar drawn as two round-capped lines: a track across the width, inset
 * by padding at both ends, and a coloured fill from startX to an end that grows towards maxXPx.
 * The fill animates over 600 ms along a cubic interpolator, timed from when init ran. onDraw
 * requests the next frame while animating is true, and the overridden invalidate ignores every
 * request once animating is false. setMaxX scales by the current width, so it needs the view to be
 * laid out first. setColor takes effect on the next draw.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;

import app.util.LogUtils;
import app.util.NotesStaticUtils;

public class HorizontalBarView extends View {
    /**
     * 填充类型
     */
    private Paint fillPaint;
    /** 移动的轨迹 */
    private Paint trackPaint;
    /**
     * 插值器接口
     */
    private PathInterpolator interpolator;
    /** 最大值 */
    private float maxXPx = 0;

    /**
     * startX and currentX are the pixel x positions of the fill's ends. barTop and barBottom are
     * set to the same value in onLayout, so both lines are horizontal.
     */
    private float startX = 0;
    private float currentX = 0;
    private float barTop = 0;
    private float barBottom = 2.0f;
    private int color;

    /**
     * Defers applying a new colour to fillPaint until the next onDraw.
     */
    private boolean colorChanged = false;
    /** 动画开始时间 */
    private long animStartTime = 0;
    /** 是否正在播放动画 */
    private boolean animating = true;
    /** 移动的轨迹间隔 */
    private int padding = 0;

    /**
     * Both paints draw 2 dp strokes with round caps; trackPaint copies fillPaint and changes only
     * its colour. padding, also 2 dp, insets the track ends. Setting animStartTime here starts the
     * animation clock at construction, not at the first draw.
     */
    private void init() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        interpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
        color = Color.BLACK;
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(NotesStaticUtils.dpToPxInt(getContext().getApplicationContext(),2));
        fillPaint.setStrokeCap(Paint.Cap.ROUND);

        trackPaint = new Paint(fillPaint);
        Resources resource = this.getResources();
        int trackColor = resource.getColor(2131100736);
        trackPaint.setColor(trackColor);
        padding = NotesStaticUtils.dpToPxInt(getContext().getApplicationContext(),2);
        animStartTime = System.currentTimeMillis();
    }

    public HorizontalBarView(Context context) {
        super(context);
        init();
    }

    public HorizontalBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * animating is only ever set to false in this class. Once it is false, neither the overridden
     * invalidate nor onDraw's loop requests another frame.
     */
    public void stopAnimating() {
        animating = false;
    }

    public float getMaxX() {
        return maxXPx;
    }

    /**
     * Every invalidate call, including calls from other classes, is dropped once animating is
     * false.
     */
    @Override
    public void invalidate() {
        if (animating) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (colorChanged) {
            fillPaint.setColor(color);
            colorChanged = false;
        }
        // An animStartTime of 0 means no animation: the fill is drawn straight to maxXPx. A
        // positive value runs the timed branch.
        if (animStartTime == 0) {
            currentX = maxXPx;
            canvas.drawLine(padding, barTop, getWidth() - padding, barBottom, trackPaint);
            canvas.drawLine(startX, barTop, currentX, barBottom, fillPaint);
            stopAnimating();
        } else if (animStartTime > 0) {
            // 时间百分比
            float tp = (float) (System.currentTimeMillis() - animStartTime) / 600;
            // tp is the elapsed time divided by 600 ms. For example, 300 ms gives 0.5, whose
            // interpolated value is multiplied by maxXPx to give the fill's current end.
            // PathInterpolator returns 1 for any input of 1 or more, so late frames draw the full
            // fill.
            float mAlpha = interpolator.getInterpolation(tp);
            currentX = maxXPx * mAlpha;
            canvas.drawLine(padding, barTop, getWidth() - padding, barBottom, trackPaint);
            canvas.drawLine(startX, barTop, currentX, barBottom, fillPaint);
            // The first frame at or past 600 ms ends the loop. That frame has already drawn the
            // fill at maxXPx.
            if (tp >= 1) {
                animating = false;
                currentX = maxXPx;
                stopAnimating();
            }
            if (animating) {
                invalidate();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        barTop = NotesStaticUtils.dpToPxInt(getContext().getApplicationContext(),1);
        barBottom = barTop;
        currentX = right - padding;
        startX = padding;
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * The colour is only stored here; it reaches the paint when onDraw next runs, and this method
     * does not request a redraw itself.
     */
    public void setColor(int color) {
        this.color = color;
        colorChanged = true;
    }

    /**
     * 设置最大值
     *
     * @param organizePercent
     *            整理比列
     */
    public void setMaxX(float organizePercent) {
        // maxXPx is the given percentage of (width - padding). For example, 50 on a 400 px view
        // with 6 px padding gives 0.5 × 394 = 197 px, and 100 gives width - padding, the track's
        // right end. Before layout the width is 0, which would give a negative end.
        this.maxXPx = organizePercent / 100 * (getWidth()- padding);
        LogUtils.verboseIfEnabled("HorizontalBar", "maxX="+organizePercent +"  mMaxX="+ maxXPx+ "  getWidth()" + getWidth());
    }
}
