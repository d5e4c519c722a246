/*
 * Subclasses supply createView and populateView. notifyDataSetChanged clears the layout, then for
 * each item in list order creates a view, fills it and appends it. Nothing is recycled, so every
 * call rebuilds all rows, and items changed through setItems or getItems appear only after the
 * next call.
 */
package fr.zalritia.core.display;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a LinearLayout with one view per item (for short lists shown without scrolling of their
 * own); notifyDataSetChanged rebuilds the rows.
 */
public abstract class LinearLayoutAdapter {

    protected final LinearLayout linearLayout;
    protected List items;

    public LinearLayoutAdapter(LinearLayout layout) {
        this(layout, new ArrayList<>());
    }

    public LinearLayoutAdapter(LinearLayout layout, List items) {
        this.linearLayout = layout;
        // A null list is replaced by an empty one, so notifyDataSetChanged never iterates over
        // null.
        this.items = items == null ? new ArrayList<>() : items;
    }

    public abstract View createView(Object item, int index);

    public abstract void populateView(Object item, View view, int index);

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items == null ? new ArrayList<>() : items;
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(linearLayout.getContext());
    }

    public LinearLayout getLayout() {
        return linearLayout;
    }

    public void notifyDataSetChanged() {
        // Removing the old views first keeps rows from doubling up when this is called repeatedly.
        linearLayout.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            // The index passed is the item's position in items, matching the child's position in
            // the layout.
            View view = createView(item, i);
            populateView(item, view, i);
            linearLayout.addView(view);
        }
    }
}
