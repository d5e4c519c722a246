/*
 * Formats numbers for display with the current language's decimal separator, and parses typed or
 * shown text back into BigDecimal. Every input, whether Number, String or null, is first brought
 * to a BigDecimal by toBigDecimal or getValueOf. A missing or unreadable value therefore shows as
 * zero rather than failing.
 */
package fr.zalritia.core.display;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Numbers and quantities as shown to the user, with the decimal separator of the current
 * language, and back.
 */
public class LMBNumberDisplay {

    private static char getDecimalSeparator() {
        // Looked up on each call, so it follows whatever language is current at formatting time.
        return DecimalFormatSymbols.getInstance(RoverCashLanguage.getCurrentLocale()).getDecimalSeparator();
    }

    /**
     * The number with exactly nbDecimals decimals, rounded half up.
     */
    public static String getDisplayableNumber(BigDecimal value, int nbDecimals) {
        if (value == null) {
            value = BigDecimal.ZERO;
        }
        // The scale is clamped at 0 for a negative count, toPlainString never uses exponent
        // notation, and no grouping is added. Example: 2.345 with 2 decimals becomes 2.35, shown
        // as "2,35" with a comma separator.
        String plain = value.setScale(Math.max(nbDecimals, 0), RoundingMode.HALF_UP).toPlainString();
        return plain.replace('.', getDecimalSeparator());
    }

    public static String getDisplayableNumber(Number value, int nbDecimals) {
        return getDisplayableNumber(toBigDecimal(value), nbDecimals);
    }

    public static String getDisplayableNumber(String value, int nbDecimals) {
        return getDisplayableNumber(getValueOf(value), nbDecimals);
    }

    /**
     * The number as given, only the decimal separator localised.
     */
    public static String getDisplayableNumber(String value) {
        // stripTrailingZeros turns 1.500 into 1.5, and toPlainString then prints 100 rather than
        // 1E+2.
        return getValueOf(value).stripTrailingZeros().toPlainString().replace('.', getDecimalSeparator());
    }

    public static String displayQte(Number qte) {
        return displayQte(qte, 3);
    }

    /**
     * A quantity without useless zeros: 2 shows "2", 1.5 shows "1,5", at most maxDecimals
     * decimals.
     */
    public static String displayQte(Number qte, int maxDecimals) {
        // Rounded first at maxDecimals, so the format, which has no minimum fraction digits, only
        // drops trailing zeros. Example: 1.23456 with 3 gives 1.235, shown as "1,235".
        BigDecimal value = toBigDecimal(qte).setScale(maxDecimals, RoundingMode.HALF_UP);
        DecimalFormat format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(RoverCashLanguage.getCurrentLocale()));
        format.setMaximumFractionDigits(maxDecimals);
        return format.format(value);
    }

    /**
     * Text typed or shown by the app back to a plain number text ("1 234,50 €" gives "1234.50").
     */
    public static String unformat(String text) {
        if (text == null) {
            return "";
        }
        // Commas become dots, then everything but digits, dots and minus signs is dropped, so the
        // documented example is "1234.50" after this step.
        String s = text.replace(',', '.').replaceAll("[^0-9.\\-]", "");
        int lastDot = s.lastIndexOf('.');
        if (lastDot >= 0) {
            // Only the last dot is kept as the decimal point, and earlier ones are treated as
            // grouping. Example: "1.234,50" becomes "1.234.50" and then "1234.50".
            s = s.substring(0, lastDot).replace(".", "") + s.substring(lastDot);
        }
        return s;
    }

    /**
     * Value of a shown or typed number, 0 when there is none.
     */
    public static BigDecimal getValueOf(String text) {
        try {
            return new BigDecimal(unformat(text));
        } catch (NumberFormatException e) {
            // Also reached for an empty text, or for one with misplaced signs such as "1-2".
            return BigDecimal.ZERO;
        }
    }

    private static BigDecimal toBigDecimal(Number value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        // Going through toString keeps the double 0.1 as 0.1 instead of its exact binary value.
        return new BigDecimal(value.toString());
    }
}
