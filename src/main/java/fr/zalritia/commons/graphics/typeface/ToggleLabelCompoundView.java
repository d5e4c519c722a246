/*
 * Lays out a text label and a ToggleButtonAnimation side by side, centred vertically, with the
 * label taking all the width the switch leaves. The toggle state and its listener are passed
 * straight through to the ToggleButtonAnimation. The label text comes from android:text in the
 * layout, or from setLabel.
 */
package fr.zalritia.commons.graphics.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;

/**
 * A label followed by an on/off switch.
 */
public class ToggleLabelCompoundView extends LinearLayout {

    private final TypefaceTextView label;
    private final ToggleButtonAnimation toggle;

    public ToggleLabelCompoundView(Context context) {
        this(context, null);
    }

    public ToggleLabelCompoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        label = new TypefaceTextView(context);
        label.setTextColor(0xFF212121); // dark like the other labels (the theme's default is grey)
        // Width 0 with weight 1 makes the label fill the remaining space, which pushes the switch
        // to the end of the row.
        addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // A layout may give the label (android:text); setLabel replaces it.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        // Index 0 refers to the only attribute in the array requested above.
        label.setText(a.getText(0));
        a.recycle();
        toggle = new ToggleButtonAnimation(context);
        // Added after the label, so it sits at the end of the row.
        addView(toggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLabel(String text) {
        label.setText(text);
    }

    public void setOnToggledListener(ToggleButtonAnimation.OnButtonToggledListener listener) {
        toggle.setOnToggledListener(listener);
    }

    public boolean isToggled() {
        return toggle.isToggled();
    }

    public void setToggled(boolean toggled) {
        toggle.setToggled(toggled);
    }
}
