/*
 * A full-screen mask that fades a black overlay in, then on its next run fades it out, redrawing
 * itself every frame until the time window ends. onDraw measures elapsed time against durationMs,
 * shapes it with a cubic path interpolator, scales it by alphaScale, and paints the whole canvas
 * black at that alpha. It asks for the next frame through invalidate, which works only while
 * invalidateEnabled is true. When a run completes, expanded flips and invalidateEnabled is
 * cleared, so setOpenInvalidate(true) must be called before the opposite animation can loop. Every
 * touch is swallowed so input does not reach views beneath.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;

import app.util.LogUtils;

public class GuideMaskView extends View{

	public interface OnGuideMaskViewUpdateListener {

	}

	/**
	 *最长持续时间
	 */
	private int durationMs = 450;

	/**
	 * 开始时间
	 */
	private long startTime = System.currentTimeMillis();

	/**
	 * 是否开启无效化
	 */
	private boolean invalidateEnabled = true;

	/**
	 * 展开的标记
	 */
	private boolean expanded = false;

	/**
	 * 最大透明度值
	 */
	private final int maxAlpha = (int) (255 * 0.75f);

	private float alphaScale = 0.75f;

	private OnGuideMaskViewUpdateListener updateListener;

	private boolean animating = false;

	private boolean started = false;

	/**
	 * 插值器接口
	 */
	private PathInterpolator interpolator;

	/**
	 * 上一透明度的百分比
	 */
	private float lastAlpha = 0.0f;

	/**
	 * The interpolator is the cubic curve with control points (0.25, 0.1) and (0.25, 1), which
	 * starts quickly and eases out. startTime set here is replaced on the first onDraw of each
	 * run.
	 */
	private void init() {
		interpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
		startTime = System.currentTimeMillis();
	}

	public GuideMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public GuideMaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public void invalidate() {
		if (invalidateEnabled) {
			super.invalidate();
		}
	}
	
	/**
	 * Packs four channel fractions in 0..1 into an ARGB int, rounding each one to the nearest step
	 * of 0..255. For example, a=0.75 with r, g and b at 0 gives (int)(191.25+0.5)=191, so the
	 * result is 0xBF000000. Inputs are not clamped.
	 */
	public static int toArgb(float a, float r, float g, float b) {

	    return (int) (a * 255.0f + 0.5f) << 24 | (int) (r * 255.0f + 0.5f) << 16
	           | (int) (g * 255.0f + 0.5f) << 8 | (int) (b * 255.0f + 0.5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The clock starts at the first frame of each run rather than at construction, so time
		// spent before the view is first drawn does not shorten the animation.
		if (!started) {
			startTime = System.currentTimeMillis();
			started = true;
		}
		// 时间百分比
        float tp = (float) (System.currentTimeMillis() - startTime) / durationMs;
        // tp is the elapsed fraction of durationMs. For example, 225 ms into 450 ms gives 0.5,
        // which is interpolated and then multiplied by 0.75.
        if (tp <= 1) {
            // 透明度的百分比
        	float mAlpha = interpolator.getInterpolation(tp)*alphaScale; 
            // While collapsed, the drawn alpha rises from 0 towards 0.75 (fade in). While
            // expanded, alphaScale minus that value is drawn, so opacity falls from 0.75 back to
            // 0.
            if (!expanded) {
				canvas.drawColor(toArgb(mAlpha, 0f, 0f, 0f));//展开动画
				LogUtils.verboseIfEnabled("GuideMaskView", "isExpand=" + expanded + " mAlpha=" + maxAlpha * mAlpha);
            }
			else {
				canvas.drawColor(toArgb(alphaScale-mAlpha, 0f, 0f, 0f));//收起动画
				LogUtils.verboseIfEnabled("GuideMaskView", "isExpand=" + expanded + " mAlpha=" + maxAlpha * mAlpha);
            }
            // Holds the last in-range alpha so the closing frame, once tp has passed 1, can be
            // painted at the level the animation reached.
            lastAlpha=mAlpha;
        } else {
            // 完成
            if (!expanded) {
				// After the fade in, the view is marked expanded and durationMs drops to 200, so
				// the following fade out runs in 200 ms instead of 450.
				expanded = true;
				canvas.drawColor(toArgb(lastAlpha, 0f, 0f, 0f));
				durationMs=200;
			} else {
				canvas.drawColor(toArgb(alphaScale-lastAlpha, 0f, 0f, 0f));
				expanded = false;
			}
			LogUtils.debug("GuideMaskView", "isExpand=" + expanded);
			// Clearing invalidateEnabled ends the self-driven frame loop. Resetting started makes
			// the next run take a fresh start time.
			invalidateEnabled = false;
			started=false;
			if(!expanded)
			  animating=false;
        }
        // This keeps the loop going while invalidateEnabled is true. Once a run has finished, the
        // overridden invalidate ignores the call.
        invalidate();
	}

	public void setOnGuideMaskViewUpdateListener(OnGuideMaskViewUpdateListener updateListener) {
		this.updateListener = updateListener;
	}

	/**
	 * Returning true consumes every touch event, so taps are not passed on to the content under
	 * the mask.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// 避免穿透
		return true;
	}

	/**
	 *是否开启无效化
	 */
	public void setOpenInvalidate(boolean invalidateEnabled) {
		this.invalidateEnabled = invalidateEnabled;
	}

}
