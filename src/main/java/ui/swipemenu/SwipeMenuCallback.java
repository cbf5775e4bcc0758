/*
 * Callback for a tap on a swipe menu item, giving the menu, position, direction and rule index.
 */
package ui.swipemenu;

import com.vos.swipemenu.SwipeMenu;

public interface SwipeMenuCallback {
    void onMenuItemClick(SwipeMenu swipeMenu, int position, int direction, int ruleIndex);
}
