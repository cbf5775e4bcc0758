/*
 * Gathers the refresh, load-more and state-change callbacks into one interface. It adds start,
 * moving, released and finish notifications for the header and the footer, each carrying the
 * component's height and extended height.
 */
package refresh.listener;

import app.refresh.ExtendedRefreshHeader;
import app.refresh.RefreshFooter;

public interface MultiPurposeListener extends RefreshListener, LoadMoreListener, StateChangeListener {
    void onHeaderReleased(ExtendedRefreshHeader header, int height, int extendHeight);

    void onHeaderFinish(ExtendedRefreshHeader header, boolean success);

    void onHeaderMoving(ExtendedRefreshHeader header, boolean isDragging, float percent, int offset, int height, int extendHeight);

    void onFooterReleased(RefreshFooter footer, int height, int extendHeight);

    void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int height, int extendHeight);

    void onFooterFinish(RefreshFooter footer, boolean success);

    void onHeaderStart(ExtendedRefreshHeader header, int height, int extendHeight);

    void onFooterStart(RefreshFooter footer, int height, int extendHeight);
}
