/*
 * Callbacks that SimpleItemTouchHelperCallback makes on a list's adapter: onDragStart when a drag
 * begins, onItemMove for each pass over another row, onItemDropped on release, and onItemDismiss
 * after a swipe.
 */
package fr.zalritia.commons.graphics.dragRecyclerViewHelper;

/**
 * A list whose rows can be moved by a long press and removed by a swipe.
 */
public interface ItemTouchHelperAdapter {

    /**
     * A row dragged over another: true when the move is accepted (the adapter moved it).
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * A row swiped away.
     */
    void onItemDismiss(int position);

    /**
     * The dragged row was let go at that position.
     */
    void onItemDropped(int position);

    /**
     * A row starts being dragged.
     */
    default void onDragStart(int position) {
    }

    /**
     * Whether the row's move is animated (true by default).
     */
    default boolean isAnimated(int fromPosition, int toPosition) {
        return true;
    }
}
