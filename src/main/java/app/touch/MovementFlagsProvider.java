/*
 * Per-item direction flags that ItemTouchCallback combines with makeMovementFlags in place of its
 * layout-based defaults.
 */
package app.touch;

import androidx.recyclerview.widget.RecyclerView;

public interface MovementFlagsProvider {

    int getSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);
    int getDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);
}
