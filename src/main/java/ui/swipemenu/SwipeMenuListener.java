/*
 * Merges SwipeMenuDelegate and SwipeMenu into one type with no members of its own.
 */
package ui.swipemenu;

import com.vos.swipemenu.SwipeMenu;
import com.vos.swipemenu.SwipeMenuDelegate;

public interface SwipeMenuListener extends SwipeMenuDelegate, SwipeMenu {
}
