package com.vivo.notes.widget.common.list;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * ListView that draws the header of the current section pinned at its top.
 */
public class PinnedHeaderListView extends DragSortListView implements AbsListView.OnScrollListener {

    // Wrapped user-provided OnScrollListener
    private OnScrollListener scrollListener;

    // Wrapped user-provided PinnedHeaderAdapter
    private PinnedHeaderAdapter adapter;

    /**
     * List position where the section of the pinned header starts. It is compared with the new
     * section start to decide whether the header view can be reused.
     */
    private int headerSection = 0;

    private View headerView;

    // whether pinned headers are visible
    private boolean pinHeaders = true;

    // Vertical shift of the pinned header, used to push it up by the next section header
    private float headerOffset;

    private int widthMode;

    private int heightMode;

    // position of sticky header
    private int headerPosition = 0;

    // while true the list does not scroll (a search is shown over it)
    private boolean scrollLocked;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // wire event handlers
        super.setOnScrollListener(this);
    }

    /**
     * Measures and lays out the header if it requests a layout.
     *
     * @param header header view
     */
    private void measureHeaderView(View header) {
        // Header width follows the list's measured width and last width mode. A positive layout
        // height is applied exactly, otherwise the height is unbounded.
        if (header.isLayoutRequested()) {
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    getMeasuredWidth(), widthMode);
            ViewGroup.LayoutParams params = header.getLayoutParams();

            int heightMeasureSpec;
            if (params != null && params.height > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(params.height,
                        MeasureSpec.EXACTLY);
            }
            else {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED);
            }

            // measure header
            header.measure(widthMeasureSpec, heightMeasureSpec);

            // layout header
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
    }

    /**
     * Obtains the header view for a section from the adapter.
     *
     * @param position section
     * @param oldView header view to reuse, may be null
     * @return header view
     */
    private View obtainHeaderView(int position, View oldView) {

        // get header
        boolean calculateWidth = position != headerPosition || oldView == null;
        // The adapter receives the old view for reuse. It is remeasured only when the section
        // changed or there was nothing to reuse.
        View view = adapter.getPinnedHeaderView(position, oldView, this);

        // calculate header sizing
        if (calculateWidth) {
            measureHeaderView(view);
            headerPosition = position;
        }

        return view;
    }

    /**
     * Draws the pinned header on top of the list.
     *
     * @param canvas Canvas
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the header covers the rows beneath it. The clip keeps it to
        // its own measured height.
        super.dispatchDraw(canvas);

        if (adapter != null && pinHeaders && headerView != null) {
            int saveCount = canvas.save();
            // shift the header by headerOffset on Y
            canvas.translate(0, headerOffset);
            canvas.clipRect(0, 0, getWidth(), headerView.getMeasuredHeight());
            headerView.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * Remembers the measure modes.
     *
     * @param widthMeasureSpec widthMeasureSpec
     * @param heightMeasureSpec heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthMode = MeasureSpec.getMode(widthMeasureSpec);
        heightMode = MeasureSpec.getMode(heightMeasureSpec);
    }

    /**
     * OnScrollListener
     *
     * @param view AbsListView
     * @param firstVisibleItem first visible item
     * @param visibleItemCount visible item count
     * @param totalItemCount total item count
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // forward to the user listener
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // get the current section
        if (adapter != null && adapter.getCount() != 0 && pinHeaders
                && firstVisibleItem >= getHeaderViewsCount()) {

            final int realPosition = firstVisibleItem - getHeaderViewsCount();
            final int section = adapter.getSectionForPosition(realPosition);
            final int nextSectionPos = adapter.getPositionForSection(section);
            headerView = obtainHeaderView(section,
                    headerSection == nextSectionPos ? headerView : null);
            measureHeaderView(headerView);
            headerSection = nextSectionPos;
            headerOffset = 0;

            // Pinned header height. A section header row whose top lies between 1 and this value
            // pushes the pinned header up.
            final int top = headerView.getMeasuredHeight();
            for (int i = realPosition; i < realPosition + visibleItemCount; ++i) {
                if (adapter.isSectionHeader(i)) {
                    // Child indexes start at the first visible row, so subtract realPosition.
                    View child = getChildAt(i - realPosition);

                    int tY = (int) child.getTop();
                    int childHeight = child.getHeight();

                    child.setVisibility(View.VISIBLE);
                    if (tY > 0 && tY <= top) {
                        // the next section header pushes the pinned header up
                        headerOffset = tY - top;
                    } else if (tY <= 0) {
                        // hidden behind the pinned header
                        child.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // invalidate headerView
            invalidate();

        } else {
            // no pinned header
            this.headerView = null;
            headerOffset = 0;

            // make the visible children visible again
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; ++i) {
                View child = getChildAt(i - firstVisibleItem);
                if (child != null) {
                    child.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * OnScrollListener
     *
     * @param view AbsListView
     * @param scrollState int
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * OnItemClickListener
     */
    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
    }

    /**
     * Stores the user OnScrollListener; the list itself stays the registered listener.
     *
     * @param l OnScrollListener
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    /**
     * true shows the pinned header, false hides it
     *
     * @param pinHeaders boolean
     */
    public void setPinHeaders(boolean pinHeaders) {
        this.pinHeaders = pinHeaders;
    }

    /**
     * Sets the adapter, which must be a PinnedHeaderAdapter.
     *
     * @param adapter PinnedHeaderAdapter
     */
    @Override
    public void setAdapter(ListAdapter adapter) {

        // Drops the old header so no header from the previous adapter is drawn. An adapter that is
        // not a PinnedHeaderAdapter fails this cast with ClassCastException; null passes.
        this.headerView = null;
        this.adapter = (PinnedHeaderAdapter) adapter;
        super.setAdapter(adapter);
    }

    /**
     * Stops the list from scrolling until unlockScroll.
     */
    public void lockScroll() {
        scrollLocked = true;
    }

    public void unlockScroll() {
        scrollLocked = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollLocked && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Adapter for PinnedHeaderListView
     */
    public interface PinnedHeaderAdapter {

        int getSectionForPosition(int position);

        int getPositionForSection(int section);

        boolean isSectionHeader(int position);

        View getPinnedHeaderView(int position, View convertView, ViewGroup parent);

        int getCount();
    }
}
