/*
 * Optional hooks for a row: onItemSelected when its drag starts and onItemClear when it is
 * released. Both do nothing by default.
 */
package fr.zalritia.commons.graphics.dragRecyclerViewHelper;

/**
 * A row that shows it is being dragged.
 */
public interface ItemTouchHelperViewHolder {

    default void onItemSelected() {
    }

    default void onItemClear() {
    }
}
