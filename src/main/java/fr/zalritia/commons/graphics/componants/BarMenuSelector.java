/*
 * Builds a row of tabs in a container from a list of items and keeps the chosen tab in
 * selectedIndex. init must run before any selection shows: it clears the container, adds one view
 * per item in list order with a click handler, then calls refresh. refresh walks the container's
 * children and marks the child at selectedIndex. Tabs are either plain TextViews coloured by a
 * BarMenuTheme, or views from a layout the caller gives, which are only marked selected. Setting
 * the selection from code redraws the tabs without calling the listener; a tap does both.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.core.model.withDisplayableLib;

import java.util.List;

/**
 * A row of tabs (periods, statuses...): one is selected at a time, a tap selects another and
 * tells the listener.
 */
public class BarMenuSelector<T extends BarMenuSelector.BarMenuItem> {

    public interface BarMenuItem {
        String getAppiumId();

        String getActionName();
    }

    public interface OnSelectedItemListener {
        void onItemSelected(BarMenuItem item);
    }

    /**
     * Colours of the bar: selected tab colour, other tabs' colour, text colours.
     */
    public enum BarMenuTheme {
        NAV_BOT_RED_AND_BLACK(R.color.ak_red, R.color.noir, R.color.blanc, R.color.blanc),
        STAT(R.color.blue_dark, R.color.gris_clair, R.color.blanc, R.color.noir);

        /**
         * Colour resource IDs, resolved in refresh through ContextCompat.
         */
        final int selectedBackground;
        final int background;
        final int selectedText;
        final int text;

        BarMenuTheme(int selectedBackground, int background, int selectedText, int text) {
            this.selectedBackground = selectedBackground;
            this.background = background;
            this.selectedText = selectedText;
            this.text = text;
        }
    }

    private final Context context;
    private final ViewGroup container;
    private final List<T> items;
    private final BarMenuTheme theme;
    /**
     * 0 gives plain text tabs coloured by the theme; any other value is a layout resource inflated
     * for each tab.
     */
    private final int itemLayout;
    /**
     * Index into both items and the container's children, which init keeps in the same order.
     */
    private int selectedIndex = 0;
    private OnSelectedItemListener onSelectedItemListener;

    public BarMenuSelector(Context context, ViewGroup container, List<T> items, BarMenuTheme theme) {
        this(context, container, items, theme, 0);
    }

    /**
     * Tabs drawn with a layout of the screen (its text view is android.R.id.text1 or the layout
     * itself); the selected one is marked as selected.
     */
    public BarMenuSelector(Context context, ViewGroup container, List<T> items, int itemLayout) {
        // The theme is never used on this path, because refresh colours tabs only when itemLayout
        // is 0.
        this(context, container, items, BarMenuTheme.STAT, itemLayout);
    }

    private BarMenuSelector(Context context, ViewGroup container, List<T> items, BarMenuTheme theme, int itemLayout) {
        this.context = context;
        this.container = container;
        this.items = items;
        this.theme = theme;
        this.itemLayout = itemLayout;
    }

    public void setOnSelectedItemListener(OnSelectedItemListener onSelectedItemListener) {
        this.onSelectedItemListener = onSelectedItemListener;
    }

    /**
     * Selects the tab of that item; an object that is not a tab selects the tab whose action name
     * is its text (a status...).
     */
    public void setSelectedItem(Object item) {
        for (int i = 0; i < items.size(); i++) {
            T menuItem = items.get(i);
            // Matches by identity, or by the object's text equal to an action name:
            // setSelectedItem("A") picks the tab whose getActionName returns "A". With no match,
            // the selection stays where it was but is still redrawn.
            if (menuItem == item || (item != null && String.valueOf(item).equals(menuItem.getActionName()))) {
                selectedIndex = i;
                break;
            }
        }
        refresh();
    }

    public void setSelectedIndex(int index) {
        // The index is not range-checked; an index past the last tab leaves no tab marked.
        selectedIndex = index;
        refresh();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Builds the tabs in the container.
     */
    public void init() {
        // Removes every view in the container, not only earlier tabs.
        container.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            View tab = createTab(items.get(i));
            // The content description carries the item's Appium ID, so UI tests can find the tab.
            tab.setContentDescription(items.get(i).getAppiumId());
            tab.setOnClickListener(v -> {
                // The selection is redrawn before the listener runs, so getSelectedIndex already
                // returns the new index.
                selectedIndex = index;
                refresh();
                if (onSelectedItemListener != null) {
                    onSelectedItemListener.onItemSelected(items.get(index));
                }
            });
            container.addView(tab);
        }
        refresh();
    }

    private View createTab(T item) {
        String lib = item instanceof withDisplayableLib ? ((withDisplayableLib) item).getDisplayableLib(context) : item.toString();
        if (itemLayout != 0) {
            View view = LayoutInflater.from(context).inflate(itemLayout, container, false);
            // A layout whose root is not a TextView and that has no android.R.id.text1 child gets
            // no label.
            TextView text = view instanceof TextView ? (TextView) view : view.findViewById(android.R.id.text1);
            if (text != null) {
                text.setText(lib);
            }
            return view;
        }
        TextView text = new TextView(context);
        text.setText(lib);
        text.setGravity(Gravity.CENTER);
        // The padding is in raw pixels, not dp.
        text.setPadding(16, 12, 16, 12);
        // Width 0 with weight 1 shares the row equally between tabs; these are LinearLayout
        // parameters.
        text.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return text;
    }

    private void refresh() {
        for (int i = 0; i < container.getChildCount(); i++) {
            View tab = container.getChildAt(i);
            boolean selected = i == selectedIndex;
            tab.setSelected(selected);
            // Tabs from a custom layout only get setSelected; they are never recoloured.
            if (itemLayout == 0 && tab instanceof TextView) {
                tab.setBackgroundColor(ContextCompat.getColor(context, selected ? theme.selectedBackground : theme.background));
                ((TextView) tab).setTextColor(ContextCompat.getColor(context, selected ? theme.selectedText : theme.text));
            }
        }
    }
}
