/*
 * Adapts ItemTouchHelper to listeners and switches set at runtime: long-press drag and swipe are
 * off until enabled, and moves and swipes are forwarded to an ItemActionListener. Movement flags
 * come from a MovementFlagsProvider when one is set. Otherwise they follow the RecyclerView's
 * layout manager. While swiping, onChildDraw fades the item in proportion to its offset across the
 * list. onMove refuses swaps between different view types, and ItemActionListener's answer decides
 * whether a move counts.
 */
package app.touch;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private ItemActionListener itemActionListener;
    private ItemSelectionListener selectionListener;
    private MovementFlagsProvider movementFlagsProvider;
    private boolean swipeEnabled;
    private boolean dragEnabled;

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int selectionState) {
        super.onSelectedChanged(viewHolder, selectionState);
        // A local copy keeps the null check and the call on the same object if the setter runs in
        // between.
        ItemSelectionListener selectionListener = this.selectionListener;
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(viewHolder, selectionState);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        ItemActionListener itemActionListener = this.itemActionListener;
        if (itemActionListener != null) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the item is no longer
            // bound to a position.
            itemActionListener.onItemSwiped(viewHolder.getAdapterPosition());
        }
    }

    public ItemSelectionListener getSelectionListener() {
        return selectionListener;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    public void setMovementFlagsProvider(MovementFlagsProvider movementFlagsProvider) {
        this.movementFlagsProvider = movementFlagsProvider;
    }

    public void setSelectionListener(ItemSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // A provider overrides every layout-based default below.
        if (movementFlagsProvider != null) {
            return ItemTouchHelper.Callback.makeMovementFlags(movementFlagsProvider.getDragFlags(recyclerView, viewHolder),
                    movementFlagsProvider.getSwipeFlags(recyclerView, viewHolder));
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // GridLayoutManager extends LinearLayoutManager, so it must be tested first or grids would
        // take the list branch.
        if (layoutManager instanceof GridLayoutManager) {
            // Grids drag in all four directions and swipe only horizontally.
            return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        } else if (layoutManager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager)layoutManager).getOrientation();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // Horizontal lists drag along their axis and swipe up or down. Vertical lists are
                // the reverse.
                return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.UP | ItemTouchHelper.DOWN);
            } else {
                return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
            }
        } else {
            // Other layout managers get no drag or swipe.
            return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // When false, ItemTouchHelper does not start drags on long press.
        return dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        /* fade swiped item */
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Example: a vertical list with a 1000 px wide item dragged dX = -250 gets alpha 1 -
            // 250/1000 = 0.75. Other layout managers keep alpha 1.
            float alpha = 1F;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                int orientation = ((LinearLayoutManager)layoutManager).getOrientation();
                if (orientation == LinearLayoutManager.HORIZONTAL) {
                    alpha = 1F - Math.abs(dY) / viewHolder.itemView.getHeight();
                } else if (orientation == LinearLayoutManager.VERTICAL) {
                    alpha =  1F - Math.abs(dX) / viewHolder.itemView.getWidth();
                }
            }
            viewHolder.itemView.setAlpha(alpha);
        }
        // The superclass applies the translation after alpha is set.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false stops ItemTouchHelper from swapping rows of different view types.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        if (itemActionListener == null)
            return false;
        // The listener's result tells ItemTouchHelper whether the item actually moved.
        return itemActionListener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }
}
