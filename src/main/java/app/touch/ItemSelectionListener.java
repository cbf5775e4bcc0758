/*
 * Told the view holder and ItemTouchHelper action state on selection changes.
 */
package app.touch;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemSelectionListener {

    void onSelectionChanged(RecyclerView.ViewHolder viewHolder, int state);
}
