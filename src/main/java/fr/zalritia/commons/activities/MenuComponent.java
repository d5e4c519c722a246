/*
 * Holds one side-menu entry as an immutable pair of label and tap action. A null label turns the
 * entry into a space.
 */
package fr.zalritia.commons.activities;

import android.content.Context;
import android.view.View;

/**
 * An entry of the side menu: a label and what a tap does; without a label it is a blank space
 * between groups of entries.
 */
public class MenuComponent {

    private final String label;
    private final View.OnClickListener onClickListener;

    public MenuComponent(Context context, int labelRes, View.OnClickListener onClickListener) {
        // The label is resolved from the resource at construction, so later locale changes do not
        // update it.
        this(context.getString(labelRes), onClickListener);
    }

    public MenuComponent(String label, View.OnClickListener onClickListener) {
        this.label = label;
        this.onClickListener = onClickListener;
    }

    public String getLabel() {
        return label;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    /**
     * Also true for MenuComponentDivider, which passes a null label as well; only the type tells
     * the two apart.
     */
    public boolean isSpace() {
        return label == null;
    }
}
