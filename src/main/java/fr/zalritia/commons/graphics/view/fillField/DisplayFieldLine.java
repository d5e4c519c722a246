/*
 * Shows a fixed string in a TypefaceTextView and reads it back from that view. No log element is
 * passed, so logSaisie never logs anything for this line.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;

/**
 * A read-only line: a title and a text.
 */
public class DisplayFieldLine extends FillFieldLine<String> {

    protected TextView valueTv;

    public DisplayFieldLine(String title, LINE_STYLE style, String value) {
        super(title, style, value, null);
    }

    @Override
    protected View initField(LayoutInflater li, ViewGroup parent) {
        valueTv = new TypefaceTextView(li.getContext());
        valueTv.setText(defaultValue);
        return valueTv;
    }

    @Override
    public String getValue() {
        // Before the view is built, this returns the value given to the constructor.
        return valueTv != null ? valueTv.getText().toString() : defaultValue;
    }
}
