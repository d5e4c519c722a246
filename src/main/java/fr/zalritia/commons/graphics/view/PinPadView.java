/*
 * Builds a three-column grid of twelve buttons from KEYS, filled row by row: 7-8-9, 4-5-6, 1-2-3,
 * then point, 0 and erase. Each press edits the shared buffer and then hands the listener the
 * whole current string. reset empties the buffer without telling the listener.
 */
package fr.zalritia.commons.graphics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.GridLayout;

/**
 * A numeric keypad (digits, decimal point, erase): each key gives the listener the whole value
 * typed so far.
 */
public class PinPadView extends GridLayout {

    public interface PinPadValueListener {
        void newValue(String value);
    }

    /**
     * The order is the grid's reading order, because setColumnCount(3) wraps every three keys onto
     * a new row.
     */
    private static final String[] KEYS = {"7", "8", "9", "4", "5", "6", "1", "2", "3", ".", "0", "⌫"};

    private final StringBuilder value = new StringBuilder();
    private PinPadValueListener listener;

    public PinPadView(Context context) {
        this(context, null);
    }

    public PinPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        for (final String key : KEYS) {
            Button button = new Button(context);
            button.setText(key);
            button.setOnClickListener(v -> press(key));
            // Weight 1 on the row and column specs, with width 0, shares the columns equally among
            // the buttons.
            LayoutParams params = new LayoutParams(spec(UNDEFINED, 1f), spec(UNDEFINED, 1f));
            params.width = 0;
            addView(button, params);
        }
    }

    public void setOnListener(PinPadValueListener listener) {
        this.listener = listener;
    }

    public void reset() {
        value.setLength(0);
    }

    private void press(String key) {
        // Erase drops the last character; on an empty buffer nothing changes, but the listener is
        // still given "0".
        if ("⌫".equals(key)) {
            if (value.length() > 0) {
                value.setLength(value.length() - 1);
            }
        } else if (".".equals(key)) {
            // Only one decimal point is kept; a point typed first becomes "0.", so "." then "5"
            // gives "0." and then "0.5".
            if (value.indexOf(".") < 0) {
                value.append(value.length() == 0 ? "0." : ".");
            }
        } else {
            value.append(key);
        }
        if (listener != null) {
            // An empty buffer is reported as "0"; leading zeros typed by the user stay, so "0"
            // then "7" gives "07".
            listener.newValue(value.length() == 0 ? "0" : value.toString());
        }
    }
}
