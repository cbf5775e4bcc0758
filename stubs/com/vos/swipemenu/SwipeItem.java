package com.vos.swipemenu;

/**
 * Stand-in for the phone maker's OS swipe-menu row item. The app only names the type (in
 * OnSwipeMenuMoveListener.onItemMoved), so it has no members.
 */
public class SwipeItem {
}
