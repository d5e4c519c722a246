/*
 * A horizontal row of a decimal-number EditText followed by a TextView holding the unit symbol.
 * setEnabled locks or unlocks the EditText together with the row.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A value with its unit ("%" or the currency) after it; locked (read only) when the value is
 * fixed.
 */
public class InputDeviseLockable extends LinearLayout {

    private final EditText input;
    private final TextView devise;

    public InputDeviseLockable(Context context) {
        this(context, null);
    }

    public InputDeviseLockable(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        input = new EditText(context);
        // Number keyboard with a decimal separator. Without the signed flag, the keyboard offers
        // no minus.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setMinEms(4);
        devise = new TextView(context);
        addView(input);
        addView(devise);
    }

    public void setDevise(String symbol) {
        devise.setText(symbol);
    }

    public void setValue(String value) {
        input.setText(value);
    }

    public String getValue() {
        // The comma becomes a point so the text can be parsed as a decimal number, e.g. "12,5" is
        // returned as "12.5". Nothing else is checked, and empty text stays empty.
        return input.getText().toString().replace(',', '.');
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The parent's enabled state does not reach its children by itself, so the field is set
        // too.
        input.setEnabled(enabled);
    }
}
