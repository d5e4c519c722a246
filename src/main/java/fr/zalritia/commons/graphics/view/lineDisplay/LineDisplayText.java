/*
 * Shows a label and a value side by side; generateView keeps the value view so refresh can update
 * its text in place.
 */
package fr.zalritia.commons.graphics.view.lineDisplay;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.graphics.typeface.TypefaceTextView;

/**
 * A label and its value.
 */
public class LineDisplayText extends LineDisplay {

    private String value;
    private TextView valueView;

    public LineDisplayText(String lib, String value) {
        super(lib);
        this.value = value;
    }

    @Override
    public View generateView(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // 8 dp converted to pixels, e.g. 16 px at a density of 2.
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TypefaceTextView label = new TypefaceTextView(activity);
        label.setText(lib);
        // Zero width with weight 1 lets the label take all the space left over, pushing the value
        // to the right end.
        layout.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        valueView = new TypefaceTextView(activity);
        valueView.setText(value);
        layout.addView(valueView);
        return layout;
    }

    /**
     * The first value, as text.
     */
    @Override
    public void refresh(Object... value) {
        // No argument clears the text; a null first argument becomes "null" through
        // String.valueOf; further arguments are ignored.
        this.value = value.length > 0 ? String.valueOf(value[0]) : "";
        // Before generateView the value is only stored, and it is shown when the view is built.
        if (valueView != null) {
            valueView.setText(this.value);
        }
    }
}
