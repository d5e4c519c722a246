/*
 * BaseAdapter over a list, bound to the spinner it was built with. The caller sets the base and
 * drop-down layouts (each with the id of its text view) and the configuration, then calls build(),
 * which installs the adapter. Each row inflates the layout, or reuses the recycled view, and
 * writes the configured text into the text view.
 */
package fr.zalritia.commons.graphics.spinners;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

/**
 * A spinner adapter built onto its spinner: the screen gives the layouts and how an element is
 * written in the closed spinner and in its list, then build() sets it on the spinner.
 */
public class AdvancedSpinnerAdapter<T> extends BaseAdapter {

    public interface ConfigureSpinnerInterface<T> {
        String getStringForDropDown(T item);

        String getStringForBaseView(T item);
    }

    protected final LayoutInflater inflater;
    protected final Spinner spinner;
    protected final List<T> items;
    /**
     * The platform's simple spinner layouts, whose text view is android.R.id.text1.
     */
    private int baseLayout = android.R.layout.simple_spinner_item;
    private int baseTextId = android.R.id.text1;
    private int dropDownLayout = android.R.layout.simple_spinner_dropdown_item;
    private int dropDownTextId = android.R.id.text1;
    /**
     * When null, rows show String.valueOf(item), which writes "null" for a null item.
     */
    private ConfigureSpinnerInterface<T> configuration;

    public AdvancedSpinnerAdapter(LayoutInflater inflater, Spinner spinner, List<T> items) {
        this.inflater = inflater;
        this.spinner = spinner;
        this.items = items;
    }

    public void setBaseLayout(int layout, int textId) {
        this.baseLayout = layout;
        this.baseTextId = textId;
    }

    public void setDropDownLayout(int layout, int textId) {
        this.dropDownLayout = layout;
        this.dropDownTextId = textId;
    }

    public void setInterfaceConfiguration(ConfigureSpinnerInterface<T> configuration) {
        this.configuration = configuration;
    }

    /**
     * Layouts are read whenever a row is made; set them before build() so no view of an earlier
     * layout gets recycled.
     */
    public void build() {
        spinner.setAdapter(this);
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
        // The row index serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(baseLayout, parent, false);
        // A recycled view is used as is, so it must contain baseTextId.
        T item = getItem(position);
        ((TextView) view.findViewById(baseTextId)).setText(configuration != null ? configuration.getStringForBaseView(item) : String.valueOf(item));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(dropDownLayout, parent, false);
        // The list row uses the drop-down text, the closed spinner the base text.
        T item = getItem(position);
        ((TextView) view.findViewById(dropDownTextId)).setText(configuration != null ? configuration.getStringForDropDown(item) : String.valueOf(item));
        return view;
    }
}
