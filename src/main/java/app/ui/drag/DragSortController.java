/*
 * Turns touch events on a DragSortListView into drag-to-sort and horizontal swipe gestures.
 * onTouch passes each event, while the list allows dragging and is not intercepted, to a gesture
 * detector bound to this object. While a mode 1 swipe drag runs, it also passes them to a second
 * detector used only for flings. onDown finds the touched row through findHandlePosition, which
 * also records the row's left/top. onDown, onLongPress or onScroll then call startDrag, depending
 * on the sort mode and the touch slop. mDragStarted, mFlinging and mSwiping carry state between
 * these callbacks, and ACTION_UP/ACTION_CANCEL clear the first two.
 */
package app.ui.drag;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.vivo.notes.widget.common.list.DragSortListView;

public class DragSortController
        extends com.vivo.notes.widget.common.list.DragFloatViewBuilder
        implements View.OnTouchListener, GestureDetector.OnGestureListener {

    private DragSortListView mListView;
    private GestureDetector mDragDetector;
    private GestureDetector mSwipeDetector;
    private int mTouchSlop;

    /**
     * 0 starts a drag as soon as the handle is touched, 1 after a vertical move beyond the touch
     * slop, and 2 on a long press; any non-zero mode also allows a horizontal swipe from the drag
     * handle.
     */
    private int mSortMode = 0;
    /**
     * Set from the constructor's clickRemoveHandleId argument; with swipe enabled, 0 makes a
     * single tap on the tap handle remove the row and 1 makes the swipe handle start swipes.
     */
    private int mMode;
    private boolean mDragEnabled = true;
    private boolean mSwipeEnabled = false;
    /**
     * Cleared when a gesture first moves vertically past the slop outside the drag handle, so
     * later scroll callbacks of that gesture start nothing; onDown sets it again.
     */
    private boolean mSwiping;
    private boolean mFlinging = false;

    /**
     * Left/top of the last row matched by findHandlePosition, subtracted from touch coordinates to
     * give the grab offset inside the row.
     */
    private int mItemLeft;
    private int mItemTop;

    /**
     * Recorded on ACTION_DOWN because onLongPress starts its drag from the original press point.
     */
    private int mDownX;
    private int mDownY;

    /**
     * Adapter positions that include header rows, -1 meaning no handle was hit; startDrag and
     * onSingleTapUp subtract the header count.
     */
    private int mDragPosition = -1;
    private int mSwipePosition = -1;
    private int mTapPosition = -1;

    private int mDragHandleId;
    private int mTapHandleId;
    private int mSwipeHandleId;

    /**
     * Reused buffer for getLocationOnScreen, so findHandlePosition allocates nothing per touch.
     */
    private int[] mLocation = new int[2];
    private boolean mDragStarted = false;
    /**
     * Horizontal float view position reported during a swipe; onDown resets it to 0.
     */
    private int mDragOffsetX;
    /**
     * Minimum horizontal fling speed, in the pixels per second that GestureDetector reports.
     */
    private float mFlingVelocity = 500.0f;

    /**
     * Listener for mSwipeDetector, which onTouch feeds only after a mode 1 swipe drag has started.
     */
    private GestureDetector.OnGestureListener mFlingListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(
                        MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                    if (mSwipeEnabled && mFlinging) {
                        // A right fling ends the drag unless the row already sits more than a
                        // fifth of the width to the left, and a left fling mirrors this. With
                        // width 1000, fifth is 200: velocityX 800 with offset -150 stops the drag,
                        // while offset -250 does not.
                        int fifth = mListView.getWidth() / 5;

                        if (velocityX > mFlingVelocity) {
                            if (mDragOffsetX > -fifth) {
                                mListView.stopDragWithVelocity(true, velocityX);
                            }
                        } else if (velocityX < -mFlingVelocity) {
                            if (mDragOffsetX < fifth) {
                                mListView.stopDragWithVelocity(true, velocityX);
                            }
                        }
                        // Cleared whether or not the drag was stopped, so ACTION_UP's half-width
                        // check and later flings of this gesture are skipped.
                        mFlinging = false;
                    }

                    return false;
                }
            };

    public DragSortController(
            DragSortListView dslv,
            int dragHandleId,
            int sortMode,
            int clickRemoveHandleId,
            int tapHandleId,
            int swipeHandleId) {

        super(dslv);

        mListView = dslv;
        mDragDetector = new GestureDetector(dslv.getContext(), this);
        mSwipeDetector = new GestureDetector(dslv.getContext(), mFlingListener);
        // Long press is turned off here since this detector only serves onFling.
        mSwipeDetector.setIsLongpressEnabled(false);
        mTouchSlop = ViewConfiguration.get(dslv.getContext()).getScaledTouchSlop();

        mDragHandleId = dragHandleId;
        mTapHandleId = tapHandleId;
        mSwipeHandleId = swipeHandleId;

        // The clickRemoveHandleId argument becomes mMode, not a handle id.
        setMode(clickRemoveHandleId);
        setSortMode(sortMode);
    }

    @Override
    public void onDragFloatView(View v, Point pt, Point touch) {
        // Only swipe drags update the offset, so the fling and release checks see 0 for sort
        // drags.
        if (mSwipeEnabled && mFlinging) {
            mDragOffsetX = pt.x;
        }
    }

    public int getDragHandlePosition(MotionEvent ev) {
        return findHandlePosition(ev, mDragHandleId);
    }

    public int getSwipeHandlePosition(MotionEvent ev) {
        return findHandlePosition(ev, mSwipeHandleId);
    }

    public void setSortMode(int mode) {
        mSortMode = mode;
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    @Override
    public boolean onDown(MotionEvent ev) {
        // The tap row is remembered only when taps can remove rows, for onSingleTapUp to use.
        if (mSwipeEnabled && mMode == 0) {
            mTapPosition = findHandlePosition(ev, mTapHandleId);
        }

        // Also sets mItemLeft/mItemTop when a handle is hit, which the immediate sort mode 0 drag
        // needs for its grab offset.
        mDragPosition = getDragPosition(ev);
        if (mDragPosition != -1) {
            if (mSortMode == 0) {
                startDrag(mDragPosition, (int) ev.getX() - mItemLeft, (int) ev.getY() - mItemTop);
            }
        }

        // Swipe state is reset for every new gesture before the swipe handle is looked up.
        mFlinging = false;
        mSwiping = true;
        mDragOffsetX = 0;
        mSwipePosition = getSwipePosition(ev);

        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Uses the stored down point because the press location is the intended grab point.
        if (mDragPosition != -1) {
            if (mSortMode == 2) {
                mListView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                startDrag(mDragPosition, mDownX - mItemLeft, mDownY - mItemTop);
            }
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // e1 is the gesture's down event, so the slop tests measure the total movement since the
        // press, while dx/dy give the current touch offset inside the row.
        int x1 = (int) e1.getX();
        int y1 = (int) e1.getY();
        int x2 = (int) e2.getX();
        int y2 = (int) e2.getY();
        int dx = x2 - mItemLeft;
        int dy = y2 - mItemTop;

        // Once a drag has started, or the gesture was marked vertical, further scrolls start
        // nothing. With slop 8, a move from (100,50) to (112,53) on a swipe handle gives |x2-x1| =
        // 12 > 8 and starts a swipe.
        if (mSwiping && !mDragStarted) {
            if (mDragPosition != -1 || mSwipePosition != -1) {
                if (mDragPosition != -1) {
                    if (mSortMode == 1
                            && Math.abs(y2 - y1) > mTouchSlop
                            && mDragEnabled) {
                        startDrag(mDragPosition, dx, dy);
                    } else if (mSortMode != 0
                            && Math.abs(x2 - x1) > mTouchSlop
                            && mSwipeEnabled) {
                        // mFlinging must be true before startDrag, which reads it to choose the
                        // swipe flags.
                        mFlinging = true;
                        startDrag(mSwipePosition, dx, dy);
                    }
                } else if (Math.abs(x2 - x1) > mTouchSlop && mSwipeEnabled) {
                    mFlinging = true;
                    startDrag(mSwipePosition, dx, dy);
                } else if (Math.abs(y2 - y1) > mTouchSlop) {
                    mSwiping = false;
                }
            }
        }

        return false;
    }

    @Override
    public final boolean onFling(
            MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings are handled by mFlingListener through mSwipeDetector instead.
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        if (mSwipeEnabled && mMode == 0) {
            if (mTapPosition != -1) {
                // The tap position includes header rows, so the header count is subtracted to get
                // the index passed to removeItem.
                mListView.removeItem(mTapPosition - mListView.getHeaderViewsCount());
            }
        }

        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Returns false in every case, so the list still handles the event itself.
        if (mListView.isDragEnabled() && !mListView.isIntercepted()) {
            mDragDetector.onTouchEvent(ev);
            if (mSwipeEnabled
                    && mDragStarted
                    && mMode == 1) {
                mSwipeDetector.onTouchEvent(ev);
            }

            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    // A release with no qualifying fling stops a swipe drag with zero velocity
                    // only past half the width: with width 1000, offset -600 gives 600 > 500 and
                    // stops it, while 300 does not.
                    if (mSwipeEnabled && mFlinging) {
                        int minPos = mDragOffsetX < 0 ? -mDragOffsetX : mDragOffsetX;
                        if (minPos > mListView.getWidth() / 2) {
                            mListView.stopDragWithVelocity(true, 0.0f);
                        }
                    }
                    mFlinging = false;
                    mDragStarted = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mFlinging = false;
                    mDragStarted = false;
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Read after the detector has seen the down event; onLongPress fires later, so
                    // it sees these values.
                    mDownX = (int) ev.getX();
                    mDownY = (int) ev.getY();
            }
        }

        return false;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean startDrag(int position, int dX, int dY) {
        // The drag flags differ between a sorting drag and a horizontal swipe
        int flags = 0;

        // The two branches test opposite values of mFlinging, so only one can add bits; with drag
        // disabled and no fling, flags stay 0 and the list is still asked to start a drag.
        if (mDragEnabled && !mFlinging) {
            flags |= 12;
        }

        if (mSwipeEnabled && mFlinging) {
            flags |= 1 | 2;
        }

        // The stored result gates onScroll and whether onTouch feeds the swipe detector.
        mDragStarted = mListView.startDrag(position - mListView.getHeaderViewsCount(), flags, dX, dY);
        return mDragStarted;
    }

    public int getDragPosition(MotionEvent ev) {
        return getDragHandlePosition(ev);
    }

    public int getSwipePosition(MotionEvent ev) {
        // Only mode 1 has a swipe handle; -1 here means onScroll can start a swipe only from the
        // drag handle.
        if (mMode == 1) {
            return getSwipeHandlePosition(ev);
        }
        return -1;
    }

    /**
     * Returns the list position under the touch if it lies within the given handle view
     * (or the whole item when handleId is 0), otherwise -1.
     */
    public int findHandlePosition(MotionEvent ev, int handleId) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        int position = mListView.pointToPosition(x, y);

        int headerCount = mListView.getHeaderViewsCount();
        int footerCount = mListView.getFooterViewsCount();
        int data_size = mListView.getCount();

        // Header and footer rows are excluded: with 2 headers, 1 footer and a count of 10,
        // positions 2 through 8 pass.
        if (position != -1
                && position >= headerCount
                && position < data_size - footerCount) {

            // getChildAt takes an index among the visible children, so the first visible position
            // is subtracted.
            View item = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
            int rawX = (int) ev.getRawX();
            int rawY = (int) ev.getRawY();

            // Handle id 0 makes the whole row the target.
            View dragBox = handleId == 0 ? item : item.findViewById(handleId);

            if (dragBox != null) {
                dragBox.getLocationOnScreen(mLocation);
                // Compared in raw screen coordinates because getLocationOnScreen gives screen
                // coordinates; the strict comparisons exclude the edge pixels.
                if (rawX > mLocation[0]
                        && rawY > mLocation[1]
                        && rawX < mLocation[0] + dragBox.getWidth()
                        && rawY < mLocation[1] + dragBox.getHeight()) {
                    mItemLeft = item.getLeft();
                    mItemTop = item.getTop();
                    return position;
                }
            }
        }
        return -1;
    }
}
