/*
 * An EditText for amounts with a decimal keyboard; getPrice parses the text to a BigDecimal. After
 * setShowDevise, the text is rewritten with the currency when focus leaves. setClearedOnFocus
 * wraps whatever focus listener is in place when it is called. A later setOnFocusChangeListener
 * call replaces that wrapper.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import fr.zalritia.core.display.LMBPriceDisplay;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

/**
 * An amount field: decimal keyboard, comma or point accepted, the amount read as a BigDecimal
 * (zero when empty or not a number).
 */
public class PriceEditText extends EditText {

    private boolean showDevise = false;

    public PriceEditText(Context context) {
        this(context, null);
    }

    public PriceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        setOnFocusChangeListener((v, hasFocus) -> {
            // Only a non-blank field is formatted, so leaving an empty field keeps it empty.
            if (!hasFocus && showDevise && StringUtils.isNotBlank(getText())) {
                setText(LMBPriceDisplay.getDisplayablePriceWithDevise(getPrice()));
            }
        });
    }

    public BigDecimal getPrice() {
        // The comma becomes a point, and every character other than a digit, point or minus is
        // dropped. Spaces and a currency sign disappear, so "1 234,5" reads as 1234.5.
        String text = getText().toString().replace(',', '.').replaceAll("[^0-9.\\-]", "");
        try {
            // Text that is blank after cleaning, or text such as "1.2.3" or "-", gives zero
            // instead of throwing.
            return StringUtils.isBlank(text) ? BigDecimal.ZERO : new BigDecimal(text);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * The amount is shown with the currency once the field is left.
     */
    public void setShowDevise(boolean showDevise) {
        this.showDevise = showDevise;
    }

    /**
     * The field is emptied when it takes the focus, for a new amount to be typed.
     */
    public void setClearedOnFocus() {
        // The listener in place, by default the currency-formatting one from the constructor, is
        // kept and called after clearing, so both behaviours run.
        OnFocusChangeListener previous = getOnFocusChangeListener();
        setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Clearing happens on gaining focus, before the previous listener runs.
                setText("");
            }
            previous.onFocusChange(v, hasFocus);
        });
    }
}
