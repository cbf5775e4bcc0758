/*
 * An ItemTouchHelper that keeps the Callback it was built with, so callers can read it back
 * through getItem.
 */
package ui.swipemenu;

import androidx.recyclerview.widget.ItemTouchHelper;

public class SwipeMenuHolder extends ItemTouchHelper {
    private ItemTouchHelper.Callback item;
    public SwipeMenuHolder(ItemTouchHelper.Callback item){
        super(item);
        this.item = item;
    }

    public ItemTouchHelper.Callback getItem() {
        return item;
    }
}
