/*
 * Builds and drives the two footer buttons of a popup inside a given LinearLayout. The constructor
 * empties the layout and adds an option button, then a validate button, both hidden. The setters
 * later attach listeners, text and visibility.
 */
package fr.zalritia.commons.utils;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import fr.zalritia.commons.R;

import org.apache.commons.lang3.StringUtils;

/**
 * The buttons at the foot of a popup: validate (hidden until a choice is made) and an optional
 * extra action.
 */
public class ContainerButtons {

    private final LinearLayout content;
    private final Button validate;
    private final Button option;

    public ContainerButtons(LinearLayout content) {
        this.content = content;
        // Anything already in the layout is dropped, so the container holds only these two
        // buttons.
        content.removeAllViews();
        option = new Button(content.getContext());
        option.setVisibility(View.GONE);
        validate = new Button(content.getContext());
        validate.setText(R.string.valider);
        validate.setVisibility(View.GONE);
        // Because it is added first, option comes before validate along the layout's orientation.
        content.addView(option);
        content.addView(validate);
    }

    public void setOrientation(int orientation) {
        content.setOrientation(orientation);
    }

    public void setValidate(View.OnClickListener listener) {
        // This only attaches the listener; the button stays hidden until displayBtnValidate makes
        // it visible.
        validate.setOnClickListener(listener);
    }

    /**
     * A second button with that text (none when blank).
     */
    public void setOption(String text, View.OnClickListener listener) {
        // Blank text hides the button, but the text and listener are still set.
        option.setVisibility(StringUtils.isBlank(text) ? View.GONE : View.VISIBLE);
        option.setText(text);
        option.setOnClickListener(listener);
    }

    public void displayBtnValidate(int visibility) {
        // Takes View visibility constants such as View.VISIBLE or View.GONE.
        validate.setVisibility(visibility);
    }
}
