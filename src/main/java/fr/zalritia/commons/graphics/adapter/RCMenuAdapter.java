/*
 * A list adapter for the side menu. Each MenuComponent becomes a divider, a blank space or a
 * clickable label row. Every call inflates a new view; convertView is never reused.
 */
package fr.zalritia.commons.graphics.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.MenuComponent;
import fr.zalritia.commons.activities.MenuComponentDivider;

import java.util.List;

/**
 * The side menu's entries as list rows: a label that runs the entry's action, a blank space or a
 * divider line.
 */
public class RCMenuAdapter extends BaseAdapter {

    private final List<MenuComponent> menuComponents;

    public RCMenuAdapter(List<MenuComponent> menuComponents) {
        this.menuComponents = menuComponents;
    }

    @Override
    public int getCount() {
        return menuComponents.size();
    }

    @Override
    public MenuComponent getItem(int position) {
        return menuComponents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only entries whose isSpace is true are disabled in the list.
        return !getItem(position).isSpace();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuComponent component = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Checked before isSpace, so a divider always gets the divider layout, whatever isSpace
        // returns.
        if (component instanceof MenuComponentDivider) {
            return inflater.inflate(R.layout.menu_component_divider, parent, false);
        }
        if (component.isSpace()) {
            return inflater.inflate(R.layout.menu_component_space, parent, false);
        }
        View view = inflater.inflate(R.layout.menu_component_line, parent, false);
        TextView label = view.findViewById(R.id.menu_component_txt);
        label.setText(component.getLabel());
        // The listener is set on the whole row, not only on the label.
        view.setOnClickListener(component.getOnClickListener());
        return view;
    }
}
