/*
 * Stacks a label above a single-line field. The label's text is the android:hint read from the
 * layout. setErrorState() recolours the label and shows or clears the field's error message; the
 * caller decides when a field is in error.
 */
package fr.zalritia.commons.graphics.typeface;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;

/**
 * A form field with its label above (the android:hint of the layout); a blank required field
 * shows its error state.
 */
public class EditTextHintTopCompoundView extends LinearLayout {

    private final TypefaceTextView label;
    private final EditText editText;

    public EditTextHintTopCompoundView(Context context) {
        this(context, null);
    }

    public EditTextHintTopCompoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        CharSequence hint = null;
        if (attrs != null) {
            // A resource reference is resolved first; otherwise the literal value is used. Created
            // in code, the label stays empty.
            int resId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "hint", 0);
            hint = resId != 0 ? context.getText(resId) : attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "hint");
        }
        label = new TypefaceTextView(context);
        label.setText(hint);
        addView(label);
        editText = new EditText(context);
        editText.setSingleLine(true);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setErrorState(boolean error) {
        // false restores the normal colour and clears the error message.
        label.setTextColor(ContextCompat.getColor(getContext(), error ? R.color.red : R.color.noir));
        editText.setError(error ? getContext().getString(R.string.champ_obligatoire) : null);
    }
}
