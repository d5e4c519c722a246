/*
 * A CustomCheckbox variant that only replaces the checked drawable with the round radio-style one;
 * everything else comes from CustomCheckbox.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.util.AttributeSet;

import fr.zalritia.commons.R;

/**
 * A check box with a round mark (the app's single-choice lists).
 */
public class RoundCheckBox extends CustomCheckbox {

    public RoundCheckBox(Context context) {
        super(context);
    }

    public RoundCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getResCheck() {
        return R.drawable.btn_radio_selector_on;
    }
}
