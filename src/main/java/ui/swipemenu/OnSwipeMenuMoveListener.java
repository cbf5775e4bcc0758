/*
 * Callback fired when a swipe list item moves onto another item, with the resulting position.
 */
package ui.swipemenu;

import com.vos.swipemenu.SwipeItem;

public interface OnSwipeMenuMoveListener {
    void onItemMoved(SwipeItem fromItem, SwipeItem toItem, int position);
}
