/*
 * A ListView that records, for each gesture, a touch state, a start-collapsed flag and a fling
 * velocity that other code reads or resets through the accessors, while still passing every touch
 * to ListView.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class CustomListView extends ListView {
    private VelocityTracker mVelocityTracker;
    public static final int NOT_TOUCH_STATE = 0;
    public static final int DOWN_TOUCH_STATE = 1;
    private int mTouchState = 0;
    private boolean mStartCollapsed;
    private int mFlingVelocity;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    private float mLastTouchY;

    public CustomListView(Context context) {
        super(context);
        initTouchConfig(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchConfig(context);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchConfig(context);
        setNestedScrollingEnabled(true);
    }

    private void initTouchConfig(Context context) {
        ViewConfiguration configure = ViewConfiguration.get(context);
        mMaximumVelocity = configure.getScaledMaximumFlingVelocity();
        mMinimumVelocity = configure.getScaledMinimumFlingVelocity();
    }

    /**
     * Recycles the velocity tracker when the view leaves the window; the next touch obtains a new
     * one.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture resets the recorded state and stores the down Y.
                mTouchState = NOT_TOUCH_STATE;
                mStartCollapsed = false;
                mFlingVelocity = 0;
                mLastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Velocity is in pixels per second, negated so an upward swipe (negative Y
                // velocity) gives a positive value. If the finger ended above its down point
                // faster than the minimum fling speed, the value is set to its absolute size; a
                // downward swipe keeps its negative value.
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int velocityY = (int) mVelocityTracker.getYVelocity();
                // DOWN_TOUCH_STATE and the collapsed flag are set when the finger lifts.
                mTouchState = DOWN_TOUCH_STATE;
                mStartCollapsed = true;
                mFlingVelocity = -velocityY;
                float deltaY = event.getY() - mLastTouchY;
                int velocityTotal = Math.abs(mFlingVelocity);
                if (deltaY < 0 && velocityTotal > mMinimumVelocity) {
                    mFlingVelocity = velocityTotal;
                }
                if(mVelocityTracker != null) {
                    mVelocityTracker.clear();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setTouchState(int touchState) {
        mTouchState = touchState;
    }

    public int getTouchState() {
        return mTouchState;
    }

    public void setCollapsedState(boolean startCollapsed) {
        mStartCollapsed = startCollapsed;
    }

    public boolean getStartCollapsedState() {
        return mStartCollapsed;
    }

    public int getFlingVelocity() {
        return mFlingVelocity;
    }
}
