package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

/**
 * Stand-in for the pull-to-refresh layout library (SmartRefreshLayout 1.x), of which the app uses
 * only the elastic pull: the list inside can be pulled past its top (D) or its bottom (E) when
 * over-scroll dragging is on (C), and springs back with the interpolator given to G when released.
 * The app sets no refresh listener, so a pull refreshes nothing.
 */
public class SmartRefreshLayout extends FrameLayout {
    private static final float DRAG_RATE = 0.5f;
    private static final long REBOUND_DURATION = 300L;

    private boolean enablePullDown = true;
    private boolean enablePullUp = true;
    private boolean enableOverScrollDrag = true;
    private Interpolator reboundInterpolator;
    private final int touchSlop;
    private float downY;
    private float lastY;
    private boolean dragging;
    private ValueAnimator reboundAnimator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** D: pulling down past the top of the content (the library's refresh pull) on or off. */
    public SmartRefreshLayout D(boolean enabled) {
        enablePullDown = enabled;
        return this;
    }

    /** E: pulling up past the bottom of the content (the library's load-more pull) on or off. */
    public SmartRefreshLayout E(boolean enabled) {
        enablePullUp = enabled;
        return this;
    }

    /** C: over-scroll dragging of the content on or off. */
    public SmartRefreshLayout C(boolean enabled) {
        enableOverScrollDrag = enabled;
        return this;
    }

    /** G: the interpolator of the spring back after a pull. */
    public SmartRefreshLayout G(Interpolator interpolator) {
        reboundInterpolator = interpolator;
        return this;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || !enableOverScrollDrag) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop) {
                    if (dy > 0 && enablePullDown && !content.canScrollVertically(-1)) {
                        dragging = true;
                    } else if (dy < 0 && enablePullUp && !content.canScrollVertically(1)) {
                        dragging = true;
                    }
                    lastY = ev.getY();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || !dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float offset = content.getTranslationY() + (ev.getY() - lastY) * DRAG_RATE;
                lastY = ev.getY();
                if ((offset > 0 && !enablePullDown) || (offset < 0 && !enablePullUp)) {
                    offset = 0;
                }
                content.setTranslationY(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                rebound(content);
                return true;
            default:
                return true;
        }
    }

    private void rebound(final View content) {
        if (reboundAnimator != null) {
            reboundAnimator.cancel();
        }
        reboundAnimator = ValueAnimator.ofFloat(content.getTranslationY(), 0f);
        reboundAnimator.setDuration(REBOUND_DURATION);
        if (reboundInterpolator != null) {
            reboundAnimator.setInterpolator(reboundInterpolator);
        }
        reboundAnimator.addUpdateListener(animation -> content.setTranslationY((Float) animation.getAnimatedValue()));
        reboundAnimator.start();
    }
}
