package ui.swipemenu;

/**
 * Joins the delegate and menu contracts into one type.
 */
public interface SwipeMenuListener extends SwipeMenuDelegate, SwipeMenu {
}
