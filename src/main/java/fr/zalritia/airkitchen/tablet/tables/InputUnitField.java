/*
 * Compound view pairing an editable text field with a unit label. It inflates its layout into
 * itself, and each setter and getter simply forwards to one of the two child views.
 */
package fr.zalritia.airkitchen.tablet.tables;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import fr.zalritia.airkitchen.R;

public class InputUnitField extends ConstraintLayout {

    EditText inputEditText;
    TextView unitTextView;

    public InputUnitField(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing `this` as the root attaches the inflated children to this layout, which is why
        // the `findViewById` calls below find them.
        inflate(context, R.layout.view_item_line_unit_textview, this);
        inputEditText = findViewById(R.id.unit_textview_input_text);
        unitTextView = findViewById(R.id.item_line_unit_textview);
    }

    public void setInputType(int inputType) {
        inputEditText.setInputType(inputType);
    }

    public void setInputText(String text) {
        inputEditText.setText(text);
    }

    public String getInputText() {
        return inputEditText.getText().toString();
    }

    public void setUnitText(String text) {
        unitTextView.setText(text);
    }

    public void setUnitText(int id) {
        // The string is resolved from the application context's resources rather than the view's
        // own context.
        unitTextView.setText(getContext().getApplicationContext().getResources().getString(id));
    }

    public String getUnitText() {
        return unitTextView.getText().toString();
    }
}
