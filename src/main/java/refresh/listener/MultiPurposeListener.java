package refresh.listener;

import app.refresh.ExtendedRefreshHeader;
import app.refresh.RefreshFooter;

/**
 * Implementers must supply the three inherited callbacks plus the eight header and footer events
 * below.
 */
public interface MultiPurposeListener extends RefreshListener, LoadMoreListener, StateChangeListener {
    void onHeaderReleased(ExtendedRefreshHeader header, int height, int extendHeight);

    void onHeaderFinish(RefreshFooter footer, boolean success);

    void onHeaderMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int height, int extendHeight);

    void onFooterReleased(RefreshFooter footer, int height, int extendHeight);

    void onFooterMoving(ExtendedRefreshHeader header, boolean isDragging, float percent, int offset, int height, int extendHeight);

    void onFooterFinish(ExtendedRefreshHeader header, boolean success);

    void onHeaderStart(RefreshFooter footer, int height, int extendHeight);

    void onFooterStart(ExtendedRefreshHeader header, int height, int extendHeight);
}
