/*
 * Wraps a new ItemTouchCallback in SwipeMenuHolder and exposes the callback's configuration
 * setters, each forwarding to it.
 */
package app.touch;

import ui.swipemenu.SwipeMenuHolder;

public class ItemTouchFacade extends SwipeMenuHolder {

    private ItemTouchCallback delegate;

    public ItemTouchFacade() {
        this(new ItemTouchCallback());
    }

    /**
     * Private, so the only callback ever wrapped is the new one made by the public constructor.
     */
    private ItemTouchFacade(ItemTouchCallback itemTouchCallback) {
        super(itemTouchCallback);
        // The cast relies on getItem returning the ItemTouchCallback passed to super.
        delegate = (ItemTouchCallback) getItem();
    }

    public ItemSelectionListener getSelectionListener() {
        return delegate.getSelectionListener();
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        delegate.setSwipeEnabled(swipeEnabled);
    }

    public void setDragEnabled(boolean dragEnabled) {
        delegate.setDragEnabled(dragEnabled);
    }

    public void setItemActionListener(ItemActionListener itemActionListener) {
        delegate.setItemActionListener(itemActionListener);
    }

    public void setMovementFlagsProvider(MovementFlagsProvider movementFlagsProvider) {
        delegate.setMovementFlagsProvider(movementFlagsProvider);
    }

    public void setSelectionListener(ItemSelectionListener selectionListener) {
        delegate.setSelectionListener(selectionListener);
    }
}
