/*
 * Shows an adapter's pages in a horizontal row, keeping child views only for the current page and
 * up to two on each side. Page offsets are built from segments: mLeadingOffset from page 0 to 1,
 * mItemWidth + mItemMargin between middle pages and mTrailingOffset into the last page, all
 * negated in RTL. Touches are recorded in dispatchTouchEvent, claimed past the touch slop, then
 * dragged and ended by a fling or a snap to the nearest page. onScrollChanged maps each offset to
 * the current page and slides the child window, while adapter changes fade out, clear and refill
 * the pages.
 */
package com.vivo.notes.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.vivo.notes.R;
import com.vivo.notes.widget.common.DualAxisScroller;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import app.util.DisplayHelper;
import app.util.LogUtils;
import app.util.NotesStaticUtils;

public class CenterItemViewPager extends RelativeLayout {
    private static final String TAG = "CenterItemViewPager";
    /**
     * Minimum gap in milliseconds between smoothScrollByX calls for the move to be animated; calls
     * that come closer together jump at once.
     */
    private static final long ANIMATED_SCROLL_GAP = 250;
    private PagerAdapter mAdapter;
    private int mItemWidth;
    private int mItemHeight;
    private int mItemMargin;
    private int mItemHalfWidth;
    /**
     * Page the window is centred on; fillItems clamps it to the last page and onScrollChanged
     * updates it from the scroll offset.
     */
    private int mCurrentPosition = 0;
    /**
     * Page under the finger at ACTION_DOWN, or the page of the scroll offset after a secondary
     * pointer lifts; fling counts pages from here.
     */
    private int mPressedPosition = 0;
    private int mScrollPosition = 0;
    private Context mContext;
    /**
     * True from the fade-out start until the fade-in ends, and onTouchEvent ignores touches while
     * it is set.
     */
    private boolean mIsAnimating = false;
    /**
     * Set once a move passes the touch slop; while it is set, computeScroll does not apply the
     * scroller's position.
     */
    private boolean mIsDragging = false;
    private boolean mIsFlinging = false;
    /**
     * Left edge of page 0 in LTR layouts (mirrored from the screen width in RTL), read from a
     * dimension resource.
     */
    private int mStartOffset;
    /**
     * X of the pointer at ACTION_DOWN or when a pointer is adopted; the slop check and the fling
     * direction compare against it, and moves do not update it.
     */
    private float mLastMotionX;
    private int mTouchSlop;
    private int mMaximumVelocity;
    private int mMinimumVelocity;
    private VelocityTracker mVelocityTracker;
    private DualAxisScroller mFlingScroller;
    private int mActivePointerId;
    /**
     * Scroll offset of the page pressed at ACTION_DOWN; ACTION_CANCEL springs back to it.
     */
    private int mScrollXOfCurPos;
    private OnPageSelectedListener mListener;
    /**
     * Leading and trailing offsets come from the same expression in updateItemSize, so they always
     * hold equal values.
     */
    private int mLeadingOffset;
    private int mTrailingOffset;
    private boolean mIsRtl;
    private long mLastScrollTime;
    private ValueAnimator mFadeOutAnimator;
    private ValueAnimator mFadeInAnimator;
    private int mScreenWidth;
    /**
     * Page positions of the children, sorted and in the same order as the children; addView,
     * removeView and removeAllViews keep the two matched.
     */
    private LinkedList<PageItem> mItemList = new LinkedList<>();
    /**
     * Last X seen for each pointer id; a move scrolls by the active pointer's change since its
     * last saved X.
     */
    private Map<Integer, Float> mPointerPosList = new HashMap<Integer, Float>();
    /**
     * Registered on the adapter by setAdapter and moved when the adapter is replaced.
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            LogUtils.debug(TAG, "<onChanged>");
            // During the fade-out the coming refill picks the change up; during the fade-in the
            // pages are rebuilt at once
            if (!mIsAnimating) {
                mFadeOutAnimator.start();
            } else if (mFadeInAnimator.isRunning()) {
                removeEdgeItems();
                fillItems();
            }
        }
    };

    /**
     * Quintic ease-out for the scroller: f(t) = (t - 1)^5 + 1, so f(0) = 0, f(1) = 1 and f(0.5) =
     * 0.96875, with most of the travel done early.
     */
    private Interpolator sInterpolator = new Interpolator() {
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1;
        }
    };

    public CenterItemViewPager(Context context) {
        super(context);
        init(context);
    }

    public CenterItemViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CenterItemViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CenterItemViewPager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Moves the data observer from the old adapter to the new one. A non-null adapter resets to
     * page 0 and rebuilds the children, while null only detaches the observer and leaves the
     * current children in place.
     */
    public void setAdapter(PagerAdapter adapter) {
        if (null != mAdapter) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (null != mAdapter) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }

        if (null != adapter) {
            resetState();
            removeEdgeItems();
            fillItems();
        }
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    @Override
    public void removeAllViews() {
        // The list is cleared along with the children so the two stay matched.
        mItemList.clear();
        super.removeAllViews();
    }

    @Override
    public void removeView(View view) {
        // Drops the first list entry whose position equals the child's Integer tag; views without
        // such a tag are removed without touching the list.
        if (null != view.getTag() && view.getTag() instanceof Integer) {
            int pos = (Integer) view.getTag();
            if (mItemList.size() > 0) {
                for (int i = 0; i < mItemList.size(); i++) {
                    if (mItemList.get(i).position == pos) {
                        mItemList.remove(i);
                        break;
                    }
                }
            }
        }
        LogUtils.debug(TAG, "removeView");
        super.removeView(view);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A child tagged with an Integer page position goes in before the first entry with a
        // larger position, whatever index the caller passed. With positions [3, 4, 6], page 5
        // lands at index 2.
        if (null != child.getTag() && child.getTag() instanceof Integer) {
            int itemPos = (Integer) child.getTag();
            int listIndex = 0;
            if (mItemList.size() > 0) {
                for (listIndex = 0; listIndex < mItemList.size(); listIndex++) {
                    if (mItemList.get(listIndex).position > itemPos) {
                        break;
                    }
                }
                mItemList.add(listIndex, new PageItem(itemPos));
            } else {
                mItemList.add(new PageItem(itemPos));
            }
            // children are kept in the order of their page positions
            index = listIndex;
            LogUtils.debug(TAG, "addView index:" + listIndex + " pos:" + itemPos + " getChildCount():" + getChildCount());
        }
        super.addView(child, index, params);
    }

    public interface OnPageSelectedListener {
        void onPageSelected(int position);
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Reads the platform fling velocity limits, builds the scroller with the quintic interpolator
     * and 1.5 times the platform scroll friction, and prepares the fade animators.
     */
    private void init(Context context) {
        mContext = context;
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mFlingScroller = new DualAxisScroller(getContext(), sInterpolator);
        mFlingScroller.setFriction(ViewConfiguration.getScrollFriction() * 1.5f);
        initAnimators();
    }

    /**
     * Fade-out runs 50 ms (alpha 1 to 0), sets mIsAnimating as it starts, and when it ends
     * destroys all children and starts the fade-in. Fade-in runs 150 ms (alpha 0 to 1), refills
     * the window as it starts and clears mIsAnimating when it ends.
     */
    private void initAnimators() {
        mFadeOutAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        mFadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAlpha((Float) animation.getAnimatedValue());
            }
        });
        mFadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeEdgeItems();
                mFadeInAnimator.start();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mIsAnimating = true;
            }
        });
        mFadeOutAnimator.setDuration(50);

        mFadeInAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        mFadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAlpha((Float) animation.getAnimatedValue());
            }
        });
        mFadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mIsAnimating = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                fillItems();
            }
        });
        mFadeInAnimator.setDuration(150);
    }

    /**
     * Rebuilds the window from scratch: clears all children, clamps the current page to the last
     * one, then asks the adapter for pages current - 2 to current + 2 within range. With 10 pages
     * and current 5 this builds pages 3 to 7; if the count drops to 4 with current 6, current
     * becomes 3, pages 1 to 3 are built and the scroll jumps to page 3. An empty adapter builds
     * nothing and still reports the current page.
     */
    private void fillItems() {
        if (null == mAdapter) {
            return;
        }
        // rebuild the children around the current position
        if(getChildCount() > 0){
            removeAllViews();
        }
        boolean clampScroll = false;
        if (mAdapter.getCount() > 0 && mCurrentPosition > mAdapter.getCount() - 1) {
            mCurrentPosition = mAdapter.getCount() - 1;
            clampScroll = true;
        }
        int startPos = Math.max((mCurrentPosition - 2), 0);
        int endPos = Math.min(mAdapter.getCount() - 1, mCurrentPosition + 2);
        LogUtils.debug(TAG, "<fillViewPagerItemView> startPos:" + startPos + " endPos:" + endPos);
        for (int i = startPos; i <= endPos; i++) {
            mAdapter.instantiateItem(this, i);
        }
        // Only a clamped page needs its offset applied here, because the old scroll pointed past
        // the new end.
        if (clampScroll) {
            setScrollX(getScrollForPage(mCurrentPosition));
        }
        if (getChildCount() >= 0) {
            notifyPageSelected(mCurrentPosition);
        }
    }

    /**
     * Drag limit on the low side: half an item before page 0 in LTR, or the negated last-page
     * offset plus half an item in RTL.
     */
    private int getMinScrollLimit() {
        int limitScrollX = 0;
        if (mIsRtl) {
            limitScrollX = (mLeadingOffset + (mAdapter.getCount() - 3) * (mItemWidth + mItemMargin)
                    + mTrailingOffset + mItemWidth / 2);
        } else {
            limitScrollX = mItemWidth / 2;
        }
        return limitScrollX * -1;
    }

    /**
     * Last page offset plus half an item in LTR, so a drag can overshoot the last page by half an
     * item; with leading and trailing 400, stride 620 and width 560 over 5 pages, this is 2040 +
     * 280 = 2320. In RTL it is half an item.
     */
    private int getMaxScrollLimit() {
        int limitScrollX = 0;
        if (mIsRtl) {
            limitScrollX = mItemWidth / 2;
        } else {
            limitScrollX = mLeadingOffset + (mAdapter.getCount() - 3) * (mItemWidth + mItemMargin)
                    + mTrailingOffset + mItemWidth / 2;
        }
        return limitScrollX;
    }

    /**
     * Stores the item size and the values derived from it. Positive sizes equal to the stored ones
     * return early and positive new sizes replace them; otherwise a stored size is kept, or one is
     * derived from the screen space below this view. The offsets, touch slop and every child's
     * layout size are then recomputed.
     */
    private void updateItemSize(int itemWidth, int itemHeight) {
        if (itemWidth > 0 && itemHeight > 0) {
            if (itemWidth != mItemWidth || itemHeight != mItemHeight) {
                mItemWidth = itemWidth;
                mItemHeight = itemHeight;
            } else {
                return;
            }
        } else {
            if (mItemHeight > 0 && mItemWidth > 0) {
                return;
            }
            // Derive the item size from the screen space below this view
            int[] location = new int[2];
            getLocationOnScreen(location);
            int dpMargin = 20;
            // Height is the screen height minus this view's top on screen and a 20 dp margin;
            // width follows at 720:1280, so a 1280 px height gives 720 px.
            mItemHeight = DisplayHelper.getInstance().getScreenHeight() - location[1] - NotesStaticUtils.dpToPxInt(mContext, dpMargin);
            mItemWidth = mItemHeight * 720 / 1280;
            // A negative height gives a negative width, so the width comes from the dimension
            // resource and the height follows the same ratio.
            if (mItemWidth < 0) {
                mItemWidth = (int) mContext.getResources().getDimension(R.dimen.highlight_width);
                mItemHeight = mItemWidth * 1280 / 720;
            }
        }
        LogUtils.debug(TAG, "<initParams> mItemHeight:" + mItemHeight + " mItemWidth:" + mItemWidth);

        mStartOffset = (int) (mContext.getResources().getDimension(R.dimen.viewpager_first_item_word_count));
        mItemMargin = (int) (mContext.getResources().getDimension(R.dimen.view_pager_item_margin));
        mItemHalfWidth = mItemWidth / 2;
        mIsRtl = NotesStaticUtils.isRtlLayout();
        int firstItemWordCount = (int) (mContext.getResources().getDimension(R.dimen.viewpager_first_item_word_count));
        mScreenWidth = DisplayHelper.getInstance().getScreenWidth();
        // Leading offset = item width - half the side gap + margin + the dimension value. With
        // screen 1080, width 560, margin 60 and a dimension of 40, it is 560 - 260 + 60 + 40 =
        // 400.
        mLeadingOffset = (mItemWidth - (mScreenWidth - mItemWidth) / 2) + mItemMargin
                + firstItemWordCount;
        mTrailingOffset = (mItemMargin + mItemWidth - (mScreenWidth - mItemWidth) / 2 + firstItemWordCount);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Children already added take the new size.
        int childCount = getChildCount();
        for (int child = 0; child < childCount; child++) {
            View childView = getChildAt(child);
            ViewGroup.LayoutParams params = childView.getLayoutParams();
            params.width = mItemWidth;
            params.height = mItemHeight;
            childView.setLayoutParams(params);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (0 == getChildCount()) {
            return;
        }
        // The size comes from the first child's measurement and is re-derived only when that size
        // changes or none is stored.
        updateItemSize(getChildAt(0).getMeasuredWidth(), getChildAt(0).getMeasuredHeight());
        if (null != mAdapter) {
            int start = 0;
            if (!mIsRtl) {
                start = mStartOffset;
                if (mCurrentPosition > 2) {
                    start += (mCurrentPosition - 2) * (mItemWidth + mItemMargin);
                }
            } else {
                start = mScreenWidth - mStartOffset - mItemWidth;
                if (mCurrentPosition > 2) {
                    start -= (mCurrentPosition - 2) * (mItemWidth + mItemMargin);
                }
            }
            int childWidth = mItemWidth;
            int childHeight = mItemHeight;
            LogUtils.debug(TAG, "onLayout count:" + getChildCount() + " start:" + start);
            for (int child = 0; child < getChildCount(); child++) {
                View child1 = getChildAt(child);
                child1.layout(start, 0, start + childWidth, 0 + childHeight);
                if (mIsRtl) {
                    start -= childWidth + mItemMargin;
                } else {
                    start += childWidth + mItemMargin;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void computeScroll() {
        // Applies the scroller's X while it runs; during a drag the finger position wins and the
        // scroller keeps running. The scroller's Y is not applied.
        if (mFlingScroller.computeScrollOffset()) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = mFlingScroller.getCurrX();
            int y = mFlingScroller.getCurrY();

            if (!mIsDragging) {
                scrollTo(x, 0);
            }
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Offsets are compared as positive values in both directions, and a scroll before page 0
        // leaves the page unchanged.
        int scrollX = l * (mIsRtl ? -1 : 1);

        if (scrollX < 0) {
            return;
        }

        int accScroll = 0;
        int newPos = 0;
        int count = mAdapter.getCount();
        // Page thresholds start at mStartOffset + two widths + margin - screen width, then grow by
        // one stride per page and by mTrailingOffset after the last. With offset 40, width 560,
        // margin 60 and screen 1080, the first is 140, so scroll 100 is page 0 and scroll 500
        // (below 760) is page 1.
        accScroll = mStartOffset + mItemWidth * 2 + mItemMargin
                - DisplayHelper.getInstance().getScreenWidth();
        for (newPos = 0; newPos < count; newPos++) {
            if (accScroll > scrollX) {
                break;
            }
            if (newPos < count - 1) {
                accScroll += mItemWidth + mItemMargin;
            } else {
                accScroll += mTrailingOffset;
            }
        }

        // A scroll past every threshold selects the last page.
        if (newPos >= count) {
            newPos = count - 1;
        }

        // Slides the window one page per step. Moving forward drops the leftmost child once the
        // old page is 2 or more, and adds page + 3 if it exists. Moving back drops the rightmost
        // child and adds page - 3 if it exists. From page 3 to 4 out of 10, page 1 is dropped and
        // page 6 is added.
        int posIndex = mCurrentPosition;
        if (posIndex < newPos) {
            for (int pos = posIndex; pos < newPos; pos++) {
                if (pos >= 2) {
                    // remove left item
                    mAdapter.destroyItem(this, -1, getChildAt(0));
                }
                if (pos + 2 + 1 < count) {
                    // add right item
                    mAdapter.instantiateItem(this, pos + 2 + 1);
                }
            }
        } else if (posIndex > newPos) {
            for (int pos = posIndex; pos > newPos; pos--) {
                if (pos + 2 < count) {
                    // remove right
                    mAdapter.destroyItem(this, -1, getChildAt(getChildCount() - 1));
                }
                if (pos - 2 - 1 >= 0) {
                    // add left
                    mAdapter.instantiateItem(this, pos - 2 - 1);
                }
            }
        }
        if (mFlingScroller.isFinished()) {
            if (mCurrentPosition != newPos) {
                LogUtils.debug(TAG, "<onScrollChanged> currentItem changed::" + newPos);
            }
        }
        // Set after the window update, because the loops walk from the previous page.
        mCurrentPosition = newPos;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int count = getChildCount();
        if (count > 1) {
            final int action = ev.getActionMasked();
            final int pointerIndex = ev.getPointerCount() - 1;
            // With no active pointer, the last pointer in the event is adopted and its X becomes
            // the reference.
            if (mActivePointerId < 0) {
                mActivePointerId = ev.getPointerId(pointerIndex);
                mLastMotionX = ev.getX(pointerIndex);
            } else {
                final int activePointerIndex = ev.findPointerIndex(mActivePointerId);
            }
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    savePointerPositions(ev);
                    mLastMotionX = ev.getX();
                    mScrollXOfCurPos = getScrollForPage(mCurrentPosition);
                    mPressedPosition = mCurrentPosition;
                    mIsDragging = false;
                    LogUtils.debug(TAG, "onInterceptTouchEvent mScrollXOfCurPos:" + mScrollXOfCurPos
                            + " scrollX:" + getScrollX() + " mIsRtl:" + mIsRtl);
                    ensureVelocityTracker();
                    mVelocityTracker.addMovement(ev);
                }
                break;
                case MotionEvent.ACTION_POINTER_DOWN: {
                    savePointerPositions(ev);
                    // The new pointer takes over and the velocity is cleared, so the jump between
                    // fingers is not read as speed.
                    mActivePointerId = ev.getPointerId(ev.getActionIndex());
                    mVelocityTracker.clear();
                }
                break;
                case MotionEvent.ACTION_POINTER_UP: {
                    savePointerPositions(ev);
                    // Resetting lets the next event adopt a remaining pointer, and the pressed
                    // page becomes the page at the current scroll so a fling starts from there.
                    mActivePointerId = -1;
                    mVelocityTracker.clear();
                    mPressedPosition = getPageForScroll(getScrollX());
                }
                break;
                case MotionEvent.ACTION_CANCEL: {
                    mActivePointerId = -1;
                }
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Stores the current X of each pointer in the event by id, overwriting older values.
     */
    private void savePointerPositions(MotionEvent ev) {
        int pointerCount = ev.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            int id = ev.getPointerId(i);
            mPointerPosList.put(id, ev.getX(i));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (getChildCount() > 1) {
            final int action = ev.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_MOVE: {
                    if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
                        requestDisallowInterceptTouchEvent(true);
                        mIsDragging = true;
                        return true;
                    } else {
                        return super.onInterceptTouchEvent(ev);
                    }
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (!mIsDragging) {
                        recycleVelocityTracker();
                    }
                    return super.onInterceptTouchEvent(ev);
                default:
                    return super.onInterceptTouchEvent(ev);
            }
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Handles the gesture only with more than one child and no fade running, and in that case
        // consumes every event.
        if (getChildCount() > 1 && !mIsAnimating) {
            ensureVelocityTracker();
            mVelocityTracker.addMovement(ev);
            final int action = ev.getActionMasked();
            final int pointerIndex = ev.getPointerCount() - 1;
            int activePointerIndex;
            // Falls back to the last pointer in the event when none is active.
            if (mActivePointerId >= 0) {
                activePointerIndex = ev.findPointerIndex(mActivePointerId);
            } else {
                activePointerIndex = pointerIndex;
            }
            switch (action) {
                case MotionEvent.ACTION_MOVE: {
                    // Finger motion since the last saved X scrolls the content the opposite way;
                    // with no saved X the move does not scroll. The target is clamped to half an
                    // item beyond either end page.
                    Float lastPosX = mPointerPosList.get(mActivePointerId);
                    float curPosX = 0;
                    if (null != lastPosX) {
                        curPosX = ev.getX(activePointerIndex);
                        curPosX -= lastPosX;
                    }
                    int scrollXTarget = getScrollX() - (int) (curPosX);

                    if (scrollXTarget > getMaxScrollLimit()) {
                        scrollXTarget = getMaxScrollLimit();
                    }
                    if (scrollXTarget < getMinScrollLimit()) {
                        scrollXTarget = getMinScrollLimit();
                    }
                    scrollToX(scrollXTarget);
                    savePointerPositions(ev);
                }
                break;
                case MotionEvent.ACTION_UP: {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    int scrollX = getScrollX();
                    LogUtils.debug(TAG, "onTouchEvent scrollX:" + scrollX + " mScrollXOfCurPos:"
                            + mScrollXOfCurPos + " mMaximumVelocity:" + mMaximumVelocity);
                    // Velocity units are pixels per mItemWidth milliseconds rather than per
                    // second, and this value is what gets compared with the minimum fling
                    // velocity.
                    velocityTracker.computeCurrentVelocity(mItemWidth, mMaximumVelocity);
                    int initialVelocity = (int) velocityTracker.getXVelocity();
                    if ((Math.abs(initialVelocity) > mMinimumVelocity)) {
                        // The flag means a move toward later pages: the finger ended left of its
                        // down point in LTR, or right of it in RTL.
                        boolean isLeft2Right;
                        if (mIsRtl) {
                            isLeft2Right = ev.getX(activePointerIndex) >= mLastMotionX;
                        } else {
                            isLeft2Right = ev.getX(activePointerIndex) <= mLastMotionX;
                        }
                        fling(initialVelocity, isLeft2Right);
                    } else {
                        // A slow release snaps to the page nearest the scroll offset.
                        scrollToNearestPage(scrollX);
                    }
                    mIsDragging = false;
                    recycleVelocityTracker();
                    mActivePointerId = -1;
                    mPointerPosList.clear();
                }
                break;
                case MotionEvent.ACTION_CANCEL: {
                    mIsDragging = false;
                    // Springs back to the offset of the page pressed at ACTION_DOWN.
                    if (mFlingScroller.springBack(getScrollX(), 0, mScrollXOfCurPos,
                            mScrollXOfCurPos, 0, 0)) {
                        postInvalidateOnAnimation();
                    }
                }
                break;
            }
            return true;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Chooses the target page by spending the scroller's fling distance for this velocity on whole
     * segments from the pressed page, then notifies the listener and hands the target offset to
     * the scroller. Any distance left inside a segment still moves a whole page. Forward from page
     * 1 over 5 pages with leading 400, stride 620 and distance 900: two strides leave 280, then
     * -340, ending on page 3 at 1640.
     */
    public boolean fling(int initialVelocity, boolean isLeft2Right) {
        LogUtils.debug(TAG, "<fling> velocityX:" + initialVelocity + " directionToRight:"
                + isLeft2Right);
        if (getChildCount() > 0) {
            if (!mFlingScroller.isFinished()) {
                mFlingScroller.abortAnimation();
            }
            int newItem = mPressedPosition;
            double flingDistance = mFlingScroller.getFlingDistance(initialVelocity);
            int childCount = mAdapter.getCount();
            int pos = mPressedPosition;
            int totalDistance = 0;
            // The walk starts from the pressed page's offset, as getScrollForPage gives it before
            // the RTL sign.
            if (pos < childCount) {
                if (pos >= 1 && pos < childCount - 1) {
                    totalDistance = mLeadingOffset + (pos - 1) * (mItemWidth + mItemMargin);
                } else if (pos == childCount - 1) {
                    totalDistance = mLeadingOffset + (pos - 2) * (mItemWidth + mItemMargin)
                            + mTrailingOffset;
                }
                LogUtils.debug(TAG, "<fling> distance:" + flingDistance);
                if (isLeft2Right) {
                    for (pos = mPressedPosition; pos < childCount - 1 && flingDistance > 0; pos++) {
                        if (0 == pos) {
                            totalDistance += mLeadingOffset;
                            flingDistance -= mLeadingOffset;
                        } else if (pos < childCount - 2) {
                            totalDistance += mItemWidth + mItemMargin;
                            flingDistance -= mItemWidth + mItemMargin;
                        } else if (pos == childCount - 2) {
                            totalDistance += mTrailingOffset;
                            flingDistance -= mTrailingOffset;
                        }
                    }
                } else {
                    for (pos = mPressedPosition; pos > 0 && flingDistance > 0; pos--) {
                        if (pos == childCount - 1) {
                            totalDistance -= mTrailingOffset;
                            flingDistance -= mTrailingOffset;
                        } else if (pos > 1) {
                            totalDistance -= mItemWidth + mItemMargin;
                            flingDistance -= mItemWidth + mItemMargin;
                        } else if (pos == 1) {
                            totalDistance -= mLeadingOffset;
                            flingDistance -= mLeadingOffset;
                        }
                    }
                }
                // The sign is applied after the walk, which works on positive offsets.
                totalDistance = totalDistance * (mIsRtl ? -1 : 1);
            }
            final int startX = getScrollX();
            final int startY = getScrollY();
            final int dx = totalDistance;
            final int dy = totalDistance;
            newItem = pos;
            notifyPageSelected(newItem);
            // computeScroll then applies the scroller's X on each frame.
            mFlingScroller.fling(startX, startY, initialVelocity, 0, dx, dy, 0, 0, 0, 0);
            postInvalidateOnAnimation();
            return true;
        }
        return false;
    }

    private void ensureVelocityTracker() {
        if (null == mVelocityTracker) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    private void notifyPageSelected(int pos) {
        LogUtils.debug(TAG, "<notifyPageSelectChanged> pos:" + pos + " mListener:" + mListener);
        if (null != mListener) {
            mListener.onPageSelected(pos);
        }
    }

    /**
     * Clears and recycles the tracker; ensureVelocityTracker obtains a new one on the next
     * gesture.
     */
    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Walks the page offsets as getScrollForPage defines them, notifies the listener of the chosen
     * page, then smooth-scrolls to it with the sign flipped back for RTL.
     */
    private void scrollToNearestPage(int scrollX) {
        int targetPageX = 0;
        int targetPos = 0;
        int accScrollX = 0;
        int newScrollX = scrollX * (mIsRtl ? -1 : 1);
        int i = 0;
        while (i < mAdapter.getCount()) {
            int itemStartAt = 0;
            if (i == 0) {
                itemStartAt = 0;
            } else if (i == 1) {
                itemStartAt = mLeadingOffset;
            } else if (i == mAdapter.getCount() - 1) {
                itemStartAt = mTrailingOffset;
            } else {
                itemStartAt = mItemWidth + mItemMargin;
            }
            accScrollX += itemStartAt;
            // Stops at the first page that the scroll does not pass by half of the following
            // segment. With leading 420 and stride 620, scroll 700 picks page 1 (280 < 310) and
            // scroll 800 picks page 2 at 1040.
            int nextStartAt = i == 0 ? mLeadingOffset
                    : (i + 1 == mAdapter.getCount() - 1 ? mTrailingOffset : mItemWidth + mItemMargin);
            if (newScrollX - accScrollX < nextStartAt / 2) {
                break;
            }
            i++;
        }
        targetPos = i;
        targetPageX = accScrollX;
        LogUtils.debug(TAG, "pos:" + targetPos + " targetScrollX:" + targetPageX + " scrollX:"
                + newScrollX);
        int newScrollPos = targetPageX * (mIsRtl ? -1 : 1);
        notifyPageSelected(targetPos);
        smoothScrollToX(newScrollPos);
    }

    private void scrollToX(int x) {
        scrollTo(x, 0);
    }

    private void smoothScrollToX(int x) {
        smoothScrollByX(x - getScrollX());
    }

    /**
     * Animates through the scroller only when the previous call was more than 250 ms ago;
     * otherwise any running scroll is stopped and the view jumps by dx, so rapid calls do not
     * queue animations. Nothing happens with no children.
     */
    public final void smoothScrollByX(int dx) {
        if (getChildCount() == 0) {
            // Nothing to do.
            return;
        }
        long duration = AnimationUtils.currentAnimationTimeMillis() - mLastScrollTime;
        LogUtils.debug(TAG, "smoothScrollByX duration:" + duration + " ANIMATED_SCROLL_GAP:"
                + ANIMATED_SCROLL_GAP + " dx:" + dx);
        if (duration > ANIMATED_SCROLL_GAP) {
            mFlingScroller.startScroll(getScrollX(), 0, dx, 0);
            postInvalidateOnAnimation();
        } else {
            if (!mFlingScroller.isFinished()) {
                mFlingScroller.abortAnimation();
            }
            scrollBy(dx, 0);
        }
        mLastScrollTime = AnimationUtils.currentAnimationTimeMillis();
    }

    /**
     * Walks the same segments from page 0 and returns 0 for scroll before the start. The index is
     * clamped to the last page and moves up by one when less than half an item width remains to
     * the next page.
     */
    public int getPageForScroll(int scrollX) {
        // With leading 400, stride 620 and width 560 over 5 pages: scroll 700 leaves 300, then
        // -320, which is not within 280, so page 1; scroll 800 leaves -220, which is, so page 2.
        int posIndex = 0;
        int newScrollX = scrollX;
        newScrollX = newScrollX * (mIsRtl ? -1 : 1);
        if (newScrollX < 0) {
            return 0;
        }
        do {
            int itemStartAt = 0;
            if (posIndex == 0) {
                itemStartAt = mLeadingOffset;
            } else if (posIndex == mAdapter.getCount() - 2) {
                itemStartAt = mTrailingOffset;
            } else {
                itemStartAt = mItemWidth + mItemMargin;
            }
            newScrollX -= itemStartAt;
        } while (newScrollX > 0 && posIndex++ < mAdapter.getCount());
        if (posIndex == mAdapter.getCount()) {
            --posIndex;
        }
        if (Math.abs(newScrollX) < mItemWidth / 2 && posIndex < mAdapter.getCount() - 1) {
            posIndex++;
        }
        return posIndex;
    }

    /**
     * Pages outside the range give 0. With 5 pages, leading and trailing 400 and stride 620, page
     * 3 is 400 + 2 * 620 = 1640, and page 4 adds the trailing offset for 2040.
     */
    public int getScrollForPage(int posIndex) {
        int itemStartAt = 0;
        if (posIndex == 0) {
            itemStartAt = 0;
        } else if (posIndex >= 1 && posIndex < mAdapter.getCount() - 1) {
            itemStartAt = mLeadingOffset + (posIndex - 1) * (mItemWidth + mItemMargin);
        } else if (posIndex == mAdapter.getCount() - 1) {
            itemStartAt = mLeadingOffset + (posIndex - 2) * (mItemWidth + mItemMargin)
                    + mTrailingOffset;
        }
        itemStartAt = itemStartAt * (mIsRtl ? -1 : 1);
        return itemStartAt;
    }

    /**
     * Returns to page 0 with no scroll; setAdapter calls this before rebuilding.
     */
    public void resetState() {
        mCurrentPosition = 0;
        mScrollPosition = 0;
        setScrollX(0);
    }

    /**
     * Destroys every child through the adapter. It reads the count first and passes child 0 each
     * time, so it expects each destroyItem call to remove that child.
     */
    private void removeEdgeItems() {
        if (null == mAdapter) {
            return;
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            mAdapter.destroyItem(this, -1, getChildAt(0));
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        if (0 != mItemHeight && 0 != mItemWidth) {
            return new RelativeLayout.LayoutParams(mItemWidth, mItemHeight);
        }
        return super.generateDefaultLayoutParams();
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    /**
     * Page position of one child, kept in mItemList.
     */
    class PageItem {
        int position;

        PageItem(int pos) {
            position = pos;
        }
    }
}
