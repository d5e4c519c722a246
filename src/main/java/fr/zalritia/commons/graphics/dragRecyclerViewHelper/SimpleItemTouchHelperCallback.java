/*
 * An ItemTouchHelper.Callback that forwards row gestures to an ItemTouchHelperAdapter.
 * getMovementFlags chooses the allowed directions, and onMove and onSwiped pass positions to the
 * adapter. onSelectedChanged and clearView bracket a drag: the start is recorded in dragFrom, so
 * clearView calls onItemDropped only after drags, not after swipes.
 */
package fr.zalritia.commons.graphics.dragRecyclerViewHelper;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Long press drags a row (in every direction on a grid), a sideways swipe removes it; the adapter
 * decides.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter adapter;
    /**
     * NO_POSITION except between a drag start and its clearView.
     */
    private int dragFrom = RecyclerView.NO_POSITION;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // On a grid, rows drag in all four directions and get no swipe flags, so they cannot be
        // swiped away.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, 0);
        }
        // In a list, rows drag vertically. START | END swipes follow the layout direction, so
        // right-to-left layouts behave the same way.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The adapter's answer tells ItemTouchHelper whether the move happened; false keeps the
        // row where it was.
        return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only drag starts are handled here. A swipe start, or the idle state with a null holder,
        // goes straight to super.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            dragFrom = viewHolder.getAdapterPosition();
            adapter.onDragStart(dragFrom);
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
            }
        }
        // super is always called so ItemTouchHelper's own handling still runs.
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // clearView runs after both drags and swipes; the dragFrom test below keeps swipes from
        // reaching onItemDropped.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
        if (dragFrom != RecyclerView.NO_POSITION) {
            dragFrom = RecyclerView.NO_POSITION;
            // Reports the row's final position, so a row dragged from 1 past two others is dropped
            // at 3. dragFrom is reset before the adapter is called.
            adapter.onItemDropped(viewHolder.getAdapterPosition());
        }
    }
}
