package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A check box with a round mark (the app's choice lists).
 */
public class RoundCheckBox extends CheckBox {

    public RoundCheckBox(Context context) {
        this(context, null);
    }

    public RoundCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(android.R.drawable.btn_radio);
    }
}
