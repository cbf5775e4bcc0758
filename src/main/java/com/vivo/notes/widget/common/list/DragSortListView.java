package com.vivo.notes.widget.common.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import com.vivo.notes.widget.CustomListView;

import java.util.ArrayList;
import java.util.List;

/**
 * List (a CustomListView, whose fling the scale toolbar reads) whose rows can be removed with
 * an animation (removeItem) and dragged as a floating snapshot. A drag is started by a touch controller (app.ui.drag.DragSortController, set as the
 * list's touch listener) through startDrag. The drag flags say where the row may move: 1 and 2
 * sideways (a swipe, which removes the row when stopDragWithVelocity is asked to remove it), 4 and
 * 8 up and down (sorting). Positions given to and reported by this class leave out header rows.
 */
public class DragSortListView extends CustomListView {
    private static final int DRAG_POS_X = 1;
    private static final int DRAG_NEG_X = 2;
    private static final int DRAG_POS_Y = 4;
    private static final int DRAG_NEG_Y = 8;

    /**
     * Told which row to take out of the data once its removal has been shown.
     */
    public interface RemoveListener {
        void remove(int which);
    }

    /**
     * Makes the view that floats under the finger during a drag and takes it back afterwards.
     */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        /**
         * The float view has moved: location is its top-left corner in the list, touch the touch
         * point.
         */
        default void onDragFloatView(View floatView, Point location, Point touch) {
        }

        void onDestroyFloatView(View floatView);
    }

    private RemoveListener removeListener;
    private FloatViewManager floatViewManager;
    private boolean dragEnabled = true;
    private boolean intercepted;

    private View floatView;
    private View draggedChild;
    private int dragPosition = -1;
    private int dragFlags;
    private int dragDeltaX;
    private int dragDeltaY;
    private final Point floatLocation = new Point();
    private final Point touchPoint = new Point();
    private boolean removing;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        floatViewManager = new DragFloatViewBuilder(this);
    }

    /**
     * A touch controller that also makes the float views (DragSortController) makes them for
     * this list's drags too.
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        super.setOnTouchListener(listener);
        if (listener instanceof FloatViewManager) {
            floatViewManager = (FloatViewManager) listener;
        }
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void enableDrag() {
        dragEnabled = true;
    }

    /**
     * Stops a running drag (the row stays where it was) and lets no new one start.
     */
    public void disableDrag() {
        if (floatView != null) {
            stopDragWithVelocity(false, 0f);
        }
        dragEnabled = false;
    }

    /**
     * True when the list itself has taken the current gesture (a scroll), so a touch controller
     * leaves it alone.
     */
    public boolean isIntercepted() {
        return intercepted;
    }

    /**
     * Removes the row at {@code which} (no headers counted): the row fades and the rows below move
     * up over it, then the RemoveListener is told to remove it from the data.
     */
    public void removeItem(final int which) {
        if (removing) {
            return;
        }
        if (floatView != null && which == dragPosition) {
            // A dragged row is out of the list already: only the float view has to go.
            destroyFloatView();
            notifyRemoved(which);
            return;
        }
        int firstVisible = getFirstVisiblePosition();
        View item = getChildAt(which + getHeaderViewsCount() - firstVisible);
        if (item == null) {
            notifyRemoved(which);
            return;
        }
        List<Animator> animators = new ArrayList<>();
        PathInterpolator interpolator = new PathInterpolator(0.2f, 0.15f, 0f, 1f);
        ObjectAnimator fade = ObjectAnimator.ofFloat(item, "alpha", 1f, 0f);
        fade.setInterpolator(interpolator);
        fade.setDuration(250L);
        animators.add(fade);
        float shift = -(item.getHeight() + getDividerHeight());
        for (int i = indexOfChild(item) + 1; i < getChildCount(); i++) {
            ObjectAnimator move = ObjectAnimator.ofFloat(getChildAt(i), "translationY", 0f, shift);
            move.setInterpolator(interpolator);
            move.setDuration(350L);
            animators.add(move);
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                notifyRemoved(which);
                // The same views are bound again to the remaining rows.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.setAlpha(1f);
                    child.setTranslationY(0f);
                }
            }
        });
        removing = true;
        set.start();
    }

    /**
     * Same as removeItem: {@code position} leaves out the header rows.
     */
    public void removeItemAt(int position) {
        removeItem(position);
    }

    private void notifyRemoved(int which) {
        removing = false;
        if (removeListener != null) {
            removeListener.remove(which);
        }
    }

    /**
     * Lifts the row at {@code position} (no headers counted) into a float view that follows the
     * touch, {@code deltaX}/{@code deltaY} being the touch point inside the row. Returns false
     * when dragging is off, a drag is running or the row is not on screen.
     */
    public boolean startDrag(int position, int dragFlags, int deltaX, int deltaY) {
        if (!dragEnabled || floatView != null || removing || floatViewManager == null
                || getAdapter() == null || position < 0) {
            return false;
        }
        View child = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        if (child == null) {
            return false;
        }
        View view = floatViewManager.onCreateFloatView(position);
        if (view == null) {
            return false;
        }
        floatView = view;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int widthSpec = MeasureSpec.makeMeasureSpec(lp != null && lp.width > 0 ? lp.width : child.getWidth(),
                MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(lp != null && lp.height > 0 ? lp.height : child.getHeight(),
                MeasureSpec.EXACTLY);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        dragPosition = position;
        this.dragFlags = dragFlags;
        dragDeltaX = deltaX;
        dragDeltaY = deltaY;
        draggedChild = child;
        child.setVisibility(View.INVISIBLE);
        floatLocation.set(child.getLeft(), child.getTop());
        touchPoint.set(child.getLeft() + deltaX, child.getTop() + deltaY);

        // The list stops its own handling of this gesture (scrolling, clicks).
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
        invalidate();
        return true;
    }

    /**
     * Ends the running drag. With {@code remove} the dragged row is removed (RemoveListener);
     * otherwise it goes back to its place. Returns false when no drag was running.
     */
    public boolean stopDragWithVelocity(boolean remove, float velocityX) {
        if (floatView == null) {
            return false;
        }
        int position = dragPosition;
        destroyFloatView();
        if (remove) {
            notifyRemoved(position);
        }
        return true;
    }

    private void destroyFloatView() {
        View view = floatView;
        floatView = null;
        if (draggedChild != null) {
            draggedChild.setVisibility(View.VISIBLE);
            draggedChild = null;
        }
        dragPosition = -1;
        if (view != null && floatViewManager != null) {
            floatViewManager.onDestroyFloatView(view);
        }
        invalidate();
    }

    private void moveFloatView(int x, int y) {
        touchPoint.set(x, y);
        int left = draggedChild != null ? draggedChild.getLeft() : 0;
        int top = draggedChild != null ? draggedChild.getTop() : floatLocation.y;
        int newX = x - dragDeltaX;
        int newY = y - dragDeltaY;
        // The float view moves only in the directions the flags allow.
        if ((dragFlags & DRAG_POS_X) == 0 && newX > left) {
            newX = left;
        }
        if ((dragFlags & DRAG_NEG_X) == 0 && newX < left) {
            newX = left;
        }
        if ((dragFlags & DRAG_POS_Y) == 0 && newY > top) {
            newY = top;
        }
        if ((dragFlags & DRAG_NEG_Y) == 0 && newY < top) {
            newY = top;
        }
        int maxY = getHeight() - getPaddingBottom() - floatView.getMeasuredHeight();
        newY = Math.max(getPaddingTop(), Math.min(newY, maxY));
        floatLocation.set(newX, newY);
        floatViewManager.onDragFloatView(floatView, floatLocation, touchPoint);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            intercepted = false;
        }
        if (floatView != null) {
            return true;
        }
        boolean result = super.onInterceptTouchEvent(ev);
        if (result) {
            intercepted = true;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (floatView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveFloatView((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDragWithVelocity(false, 0f);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatView != null) {
            int saveCount = canvas.save();
            canvas.translate(floatLocation.x, floatLocation.y);
            floatView.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }
}
