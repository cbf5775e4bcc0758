/*
 * Receives drag moves and swipes as adapter positions from ItemTouchCallback.
 */
package app.touch;

public interface ItemActionListener {

    boolean onItemMove(int fromPosition, int toPosition);
    void onItemSwiped(int position);
}
