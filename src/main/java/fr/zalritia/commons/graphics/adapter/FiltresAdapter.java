/*
 * A list adapter that draws each filter as a CheckBox. It keeps the checked filters in its own
 * set, so recycled rows show the right state. Each user change updates the set first and then
 * tells the listener.
 */
package fr.zalritia.commons.graphics.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import fr.zalritia.core.model.MetaFilter.LMBArticleFilter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The article filters of the catalogue (features), each with a check box.
 */
public class FiltresAdapter extends BaseAdapter {

    public interface OnFiltreChecked {
        void onChecked(boolean isChecked, LMBArticleFilter filtre);
    }

    private final Activity activity;
    private final List<LMBArticleFilter> filtres;
    private final OnFiltreChecked listener;
    /**
     * Membership follows LMBArticleFilter's equals and hashCode. The set starts empty, so every
     * box starts unchecked.
     */
    private final Set<LMBArticleFilter> checked = new HashSet<>();

    public FiltresAdapter(Activity activity, List<LMBArticleFilter> filtres, OnFiltreChecked listener) {
        this.activity = activity;
        this.filtres = filtres;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return filtres.size();
    }

    @Override
    public LMBArticleFilter getItem(int position) {
        return filtres.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LMBArticleFilter filtre = getItem(position);
        // Recycled views that are not check boxes are replaced by a new one.
        CheckBox box = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(activity);
        // The old listener is cleared before setChecked. Otherwise, restoring a recycled box's
        // state would fire the previous filter's listener and change the set.
        box.setOnCheckedChangeListener(null);
        box.setText(filtre.getLib(activity));
        box.setChecked(checked.contains(filtre));
        box.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                checked.add(filtre);
            } else {
                checked.remove(filtre);
            }
            // Called after the set is updated.
            listener.onChecked(isChecked, filtre);
        });
        return box;
    }
}
