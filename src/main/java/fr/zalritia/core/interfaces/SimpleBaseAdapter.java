/*
 * Keeps its own copy of the given list, or an empty list for null, so later changes to the
 * caller's list do not reach the adapter until setItems is called. Each item's position serves as
 * its id.
 */
package fr.zalritia.core.interfaces;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over a list; subclasses only build the views.
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

    protected List<T> items;

    public SimpleBaseAdapter(List<? extends T> items) {
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
    }

    public void setItems(List<? extends T> items) {
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
        // Tells the attached list views to rebuild their rows from the new copy.
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Because the id is the position, an item's id changes when items before it are added or
        // removed.
        return position;
    }
}
