/*
 * Callback that receives a RefreshLayout along with the state it left and the state it entered.
 */
package refresh.listener;

import com.scwang.smartrefresh.layout.constant.RefreshState;

import app.refresh.RefreshLayout;

public interface StateChangeListener {
    void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState);
}
