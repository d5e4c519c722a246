/*
 * Shows the favourite articles as a grid of label and price cells, and lets an item touch helper
 * reorder or remove them. The helper calls onItemMove while an item is dragged and onItemDismiss
 * when one is swiped. Both change, in place, the list given to the constructor, so the caller's
 * list and getItems are the same object and follow every change.
 */
package fr.zalritia.airkitchen.tablet.catalogue.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.airkitchen.R;
import fr.zalritia.commons.graphics.dragRecyclerViewHelper.ItemTouchHelperAdapter;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.articles.LMBArticle;

import java.util.Collections;
import java.util.List;

/**
 * Grid of the favourite articles; an article dragged to another place changes the order, and a
 * swipe removes it from the favourites. getItems gives the list in its new order.
 */
public class DragGridFavorisAdapter extends RecyclerView.Adapter<DragGridFavorisAdapter.FavoriHolder> implements ItemTouchHelperAdapter {

    private final Activity activity;
    /**
     * Kept by reference and not copied, so every move or removal made here also changes the
     * caller's list.
     */
    private final List<LMBArticle> items;

    public DragGridFavorisAdapter(Activity activity, List<LMBArticle> items) {
        this.activity = activity;
        this.items = items;
    }

    public List<LMBArticle> getItems() {
        return items;
    }

    @Override
    public FavoriHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FavoriHolder(activity.getLayoutInflater().inflate(R.layout.item_favori_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(FavoriHolder holder, int position) {
        LMBArticle article = items.get(position);
        holder.libelle.setText(article.getLibelle());
        holder.prix.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(article.getPuTTC()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Moves the item by swapping it with each neighbour in turn, so the articles between the
        // two places shift by one. For example, moving from 1 to 3 in A,B,C,D swaps (1,2) and then
        // (2,3), which gives A,C,D,B. A single swap(1,3) would instead give A,D,C,B.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) Collections.swap(items, i, i + 1);
        } else {
            for (int i = fromPosition; i > toPosition; i--) Collections.swap(items, i, i - 1);
        }
        // Tells the grid to animate one move, which matches the shifted list; returning true
        // accepts the move.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // Removing an article moves every later one down one index, and notifyItemRemoved keeps
        // the grid's positions in step with the list.
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onDragStart(int position) {
    }

    @Override
    public void onItemDropped(int position) {
        // Rebinds every cell once the drag ends, so each cell shows the article now at its
        // position.
        notifyDataSetChanged();
    }

    public boolean isAnimated(int fromPosition, int toPosition) {
        return true;
    }

    static class FavoriHolder extends RecyclerView.ViewHolder {
        final TextView libelle, prix;

        FavoriHolder(View itemView) {
            super(itemView);
            libelle = itemView.findViewById(R.id.item_favori_libelle);
            prix = itemView.findViewById(R.id.item_favori_prix);
        }
    }
}
