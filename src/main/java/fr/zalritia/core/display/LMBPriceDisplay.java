/*
 * Turns amounts of any type into display strings. Every entry point converts the value with
 * toBigDecimal and formats it through LMBNumberDisplay at the currency's number of decimals. It
 * then optionally wraps the result with the currency sign in withSymbol. The currency is read from
 * the DeviseHolder singleton on each call unless one is passed in, so a change of current currency
 * shows on the next call. The sign is the abrev, or the symbole when abrev is null or empty, and
 * its side of the amount follows abrevIsAfterPrice.
 */
package fr.zalritia.core.display;

import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.model.LMBDevise;

import java.math.BigDecimal;

/**
 * Amounts as shown to the user, with the decimals and the symbol of the current currency (or of
 * the given one).
 */
public class LMBPriceDisplay {

    /**
     * Null counts as zero and a BigDecimal passes through unchanged. Other Numbers go through
     * their toString, so a double 0.1 becomes exactly 0.1 rather than its binary expansion.
     * Anything else is parsed as text by LMBNumberDisplay.getValueOf.
     */
    private static BigDecimal toBigDecimal(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        return LMBNumberDisplay.getValueOf(value.toString());
    }

    /**
     * The number of decimals comes from the currency, not a fixed two, so the same value prints
     * differently for each currency.
     */
    private static String format(Object value, LMBDevise devise) {
        return LMBNumberDisplay.getDisplayableNumber(toBigDecimal(value), devise.getNbDecimals());
    }

    /**
     * Sign shown with amounts ("€"): the currency's abrev; its symbole holds the ISO code.
     */
    private static String sign(LMBDevise devise) {
        String abrev = devise.getAbrev();
        return abrev == null || abrev.isEmpty() ? devise.getSymbole() : abrev;
    }

    /**
     * The optional space always sits between amount and sign, whichever side the sign is on. For
     * example, amount "12,50" with sign "€" after the price gives "12,50 €", or "12,50€" when
     * spaceBeforeDevise is false.
     */
    private static String withSymbol(String amount, LMBDevise devise, boolean spaceBeforeDevise) {
        String symbol = sign(devise);
        if (devise.abrevIsAfterPrice()) {
            return amount + (spaceBeforeDevise ? " " : "") + symbol;
        }
        return symbol + (spaceBeforeDevise ? " " : "") + amount;
    }

    public static String getDisplayablePrice(Object value) {
        // Amount alone, no sign.
        return getDisplayablePrice(value, false);
    }

    /**
     * The amount with the currency's decimals, and its symbol when showDevise.
     */
    public static String getDisplayablePrice(Object value, boolean showDevise) {
        LMBDevise devise = DeviseHolder.getInstance().getCurrentDevise();
        String amount = format(value, devise);
        // When the sign is shown here, it is always spaced from the amount.
        return showDevise ? withSymbol(amount, devise, true) : amount;
    }

    public static String getDisplayablePriceWithDevise(Object value) {
        // By default, the sign is spaced from the amount.
        return getDisplayablePriceWithDevise(value, true);
    }

    public static String getDisplayablePriceWithDevise(Object value, boolean spaceBeforeDevise) {
        LMBDevise devise = DeviseHolder.getInstance().getCurrentDevise();
        return withSymbol(format(value, devise), devise, spaceBeforeDevise);
    }

    /**
     * The amount with nbDecimales decimals, and the current currency's sign when showDevise.
     */
    public static String getDisplayablePrice(Object value, boolean showDevise, int nbDecimales) {
        // Only the decimals are overridden; the sign, when shown, is still the current currency's
        // with a space.
        String amount = LMBNumberDisplay.getDisplayableNumber(toBigDecimal(value), nbDecimales);
        return showDevise ? withSymbol(amount, DeviseHolder.getInstance().getCurrentDevise(), true) : amount;
    }

    /**
     * The amount in that currency (the current one when null), its sign spaced or not.
     */
    public static String getDisplayablePriceWithDevise(Object value, boolean spaceBeforeDevise, LMBDevise devise) {
        // A null currency falls back to the current one for both the decimals and the sign.
        LMBDevise d = devise == null ? DeviseHolder.getInstance().getCurrentDevise() : devise;
        return withSymbol(format(value, d), d, spaceBeforeDevise);
    }

    public static String getDisplayablePriceWithDevise(Object value, LMBDevise devise) {
        // A null currency gives the current currency with a spaced sign, the same as the
        // three-argument overload given null and true.
        if (devise == null) {
            return getDisplayablePriceWithDevise(value);
        }
        return withSymbol(format(value, devise), devise, true);
    }

    /**
     * Two decimals, no symbol.
     */
    public static String getDisplayableSimplePrice(Object value) {
        // Always two decimals, whatever the current currency uses.
        return LMBNumberDisplay.getDisplayableNumber(toBigDecimal(value), 2);
    }

    public static String getDisplayableSymboleDevise() {
        // Same sign rule as withSymbol: abrev, or symbole when abrev is empty.
        return sign(DeviseHolder.getInstance().getCurrentDevise());
    }

    /**
     * Code of the current currency ("EUR").
     */
    public static String getDisplayableTextDevise() {
        return DeviseHolder.getInstance().getCurrentDevise().getSymbole();
    }

    public static String getDisplayablePriceWithTextDevise(Object value) {
        // Unlike the sign variants, the code always follows the amount after one space, e.g.
        // "12,50 EUR".
        return format(value, DeviseHolder.getInstance().getCurrentDevise()) + " " + getDisplayableTextDevise();
    }

    /**
     * The amount paid in a foreign currency is shown in that currency, else the amount in the
     * current one.
     */
    public static String getMontantDevise(LMBDevise devise, BigDecimal amountDevise, BigDecimal amount) {
        LMBDevise current = DeviseHolder.getInstance().getCurrentDevise();
        // The foreign amount is used only when both the currency and its amount are given and the
        // currency's key differs from the current one. Otherwise amount is shown in the current
        // currency with a spaced sign.
        if (devise != null && amountDevise != null && devise.getKeyValue() != current.getKeyValue()) {
            return getDisplayablePriceWithDevise(amountDevise, devise);
        }
        return getDisplayablePriceWithDevise(amount);
    }
}
