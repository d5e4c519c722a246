/*
 * A horizontal row of a minus button, the value text and a plus button, holding a BigDecimal value
 * changed by step. Button taps go through edit, which rejects results under min, stores the value,
 * repaints through refresh and notifies the listener. setValue, setStep and setMin only store and
 * repaint, without notifying.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

/**
 * A quantity with − and + buttons (by steps, never under the minimum).
 */
public class LessOrMoreCaseBigDecimal extends LinearLayout {

    public interface OnValueEditedListener {
        void onEdited(BigDecimal newVal);
    }

    private final Button less;
    private final Button more;
    private final TextView valueView;
    /**
     * Starts at 1, with a step of 1 and a minimum of 0.
     */
    private BigDecimal value = BigDecimal.ONE;
    private BigDecimal step = BigDecimal.ONE;
    private BigDecimal min = BigDecimal.ZERO;
    private OnValueEditedListener listener;

    public LessOrMoreCaseBigDecimal(Context context) {
        this(context, null);
    }

    public LessOrMoreCaseBigDecimal(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        less = new Button(context);
        less.setText("−");
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        valueView.setMinEms(3);
        more = new Button(context);
        more.setText("+");
        addView(less);
        addView(valueView);
        addView(more);
        // The step is read at tap time, so a later setStep applies to the next tap.
        less.setOnClickListener(v -> edit(value.subtract(step)));
        more.setOnClickListener(v -> edit(value.add(step)));
        refresh();
    }

    private void edit(BigDecimal newValue) {
        // A value equal to min is allowed. With min 0, value 1 and step 1, a tap on minus gives 0
        // and the next tap is refused.
        if (newValue.compareTo(min) < 0) {
            return;
        }
        value = newValue;
        refresh();
        if (listener != null) {
            listener.onEdited(value);
        }
    }

    private void refresh() {
        // stripTrailingZeros then toPlainString: 2.50 shows as "2.5", and 100 as "100" rather than
        // "1E+2".
        valueView.setText(value.stripTrailingZeros().toPlainString());
        // Minus is enabled only while one more step stays at or above min, the same test edit
        // applies.
        less.setEnabled(isEnabled() && value.subtract(step).compareTo(min) >= 0);
        more.setEnabled(isEnabled());
    }

    public BigDecimal getValue() {
        return value;
    }

    /**
     * The value is not compared with min here; if it is under min, the minus button stays
     * disabled.
     */
    public void setValue(BigDecimal value) {
        this.value = value;
        refresh();
    }

    public void setStep(BigDecimal step) {
        // A zero or negative step is replaced by 1, so plus always increases the value and minus
        // always decreases it.
        this.step = step.signum() > 0 ? step : BigDecimal.ONE;
        refresh();
    }

    public void setMin(BigDecimal min) {
        this.min = min;
        refresh();
    }

    /**
     * The value shown is the value kept (no typing is pending in this view).
     */
    public void refreshCurrentValue() {
        refresh();
    }

    public void setTextSize(float sp) {
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        refresh();
    }

    public void setOnValueEditedListener(OnValueEditedListener listener) {
        this.listener = listener;
    }
}
