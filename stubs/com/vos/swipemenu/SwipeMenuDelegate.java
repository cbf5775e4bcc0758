package com.vos.swipemenu;

/**
 * Stand-in for the phone maker's OS swipe-menu delegate contract. The app only names the type
 * (ui.swipemenu.SwipeMenuListener extends it), so it declares nothing.
 */
public interface SwipeMenuDelegate {
}
