/*
 * Vertical linear layout manager that scrolls to the last row whenever rows are inserted or the
 * data set is replaced.
 */
package fr.zalritia.commons.ui.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Liste verticale qui se place sur la dernière ligne ajoutée (panier de l'afficheur client : la
 * ligne que le client vient d'ajouter reste visible).
 */
public class AutoScrollLinearLayoutManager extends LinearLayoutManager {

    public AutoScrollLinearLayoutManager(Context context) {
        super(context, RecyclerView.VERTICAL, false);
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsAdded(recyclerView, positionStart, itemCount);
        // Posted so the scroll runs after the new rows are laid out: adding rows 5 and 6 (start 5,
        // count 2) scrolls to 6.
        recyclerView.post(() -> recyclerView.scrollToPosition(positionStart + itemCount - 1));
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        super.onItemsChanged(recyclerView);
        // With no rows there is no last position; the count is read again when the posted scroll
        // runs.
        if (getItemCount() > 0) {
            recyclerView.post(() -> recyclerView.scrollToPosition(getItemCount() - 1));
        }
    }
}
