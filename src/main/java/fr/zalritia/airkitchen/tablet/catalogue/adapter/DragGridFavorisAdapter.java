package fr.zalritia.airkitchen.tablet.catalogue.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.airkitchen.R;
import fr.zalritia.commons.graphics.dragRecyclerViewHelper.ItemTouchHelperAdapter;
import fr.zalritia.core.model.articles.LMBArticle;

import java.util.Collections;
import java.util.List;

/**
 * Grid of the favourite articles: dragging a tile moves it (the list order becomes the saved
 * order), swiping it out removes it from the favourites.
 */
public class DragGridFavorisAdapter extends RecyclerView.Adapter<DragGridFavorisAdapter.FavoriHolder> implements ItemTouchHelperAdapter {

    private final Activity activity;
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
        return new FavoriHolder(activity.getLayoutInflater().inflate(R.layout.menu_creation_article_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FavoriHolder holder, int position) {
        holder.txtNom.setText(items.get(position).getLibelle());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onItemDropped(int position) {
        notifyDataSetChanged();
    }

    static class FavoriHolder extends RecyclerView.ViewHolder {
        final TextView txtNom;

        FavoriHolder(View itemView) {
            super(itemView);
            txtNom = itemView.findViewById(R.id.menu_creation_liste_objet_txt_nom);
        }
    }
}
