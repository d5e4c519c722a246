/*
 * Lists the catalogue filter's brands as check boxes and reports each change to the listener along
 * with the brand. Checked brands are remembered by key value, so their state survives view
 * recycling.
 */
package fr.zalritia.commons.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import fr.zalritia.core.model.MetaFilter.LMBConstructeur;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The brands of the catalogue filter, each with a check box.
 */
public class MarqueFiltreAdapter extends BaseAdapter {

    public interface OnMarqueFiltreChecked {
        void onChecked(boolean isChecked, LMBConstructeur constructeur);
    }

    private final Activity activity;
    private final List<LMBConstructeur> marques;
    private final OnMarqueFiltreChecked listener;
    /**
     * Key values of the checked brands; the recycled boxes themselves hold no lasting state.
     */
    private final Set<Long> checked = new HashSet<>();

    public MarqueFiltreAdapter(Activity activity, List<LMBConstructeur> marques, OnMarqueFiltreChecked listener) {
        this.activity = activity;
        this.marques = marques;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return marques.size();
    }

    @Override
    public LMBConstructeur getItem(int position) {
        return marques.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getKeyValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LMBConstructeur marque = getItem(position);
        CheckBox box = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(activity);
        // The old listener is removed first. Otherwise setting the recycled box's state would fire
        // it for the brand it showed before and change the checked set.
        box.setOnCheckedChangeListener(null);
        box.setText(marque.toString());
        box.setChecked(checked.contains(marque.getKeyValue()));
        box.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                checked.add(marque.getKeyValue());
            } else {
                checked.remove(marque.getKeyValue());
            }
            // Runs only for changes made after binding, since the box is bound while it has no
            // listener.
            listener.onChecked(isChecked, marque);
        });
        return box;
    }
}
