/*
 * Single-method callback that receives the RefreshLayout when a refresh is triggered.
 */
package refresh.listener;

import app.refresh.RefreshLayout;

public interface RefreshListener {
    void onRefresh(RefreshLayout layout);
}
