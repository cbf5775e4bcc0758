/*
 * Single-method callback that receives the RefreshLayout for a load-more event.
 */
package refresh.listener;

import app.refresh.RefreshLayout;

public interface LoadMoreListener {
    void onLoadMore(RefreshLayout layout);
}
