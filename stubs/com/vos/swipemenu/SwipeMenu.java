package com.vos.swipemenu;

/**
 * Stand-in for the phone maker's OS swipe menu contract. The app only names the type (in
 * ui.swipemenu.SwipeMenuCallback and SwipeMenuListener), so it declares nothing.
 */
public interface SwipeMenu {
}
