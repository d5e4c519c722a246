/*
 * Immutable currency description used for terminal operations. The constants cover common European
 * currencies and the US dollar. The decimals count drives the conversion between amounts and minor
 * units in PaymentDevice.
 */
package fr.zalritia.tpe;

/** Devise d'une opération : symbole ISO alpha, code ISO 4217 numérique, nombre de décimales. */
public class Currency {

    public static final Currency EUR = new Currency("EUR", "978", 2);
    public static final Currency USD = new Currency("USD", "840", 2);
    public static final Currency GBP = new Currency("GBP", "826", 2);
    public static final Currency CHF = new Currency("CHF", "756", 2);
    public static final Currency SEK = new Currency("SEK", "752", 2);
    public static final Currency NOK = new Currency("NOK", "578", 2);
    public static final Currency DKK = new Currency("DKK", "208", 2);
    /**
     * Zero decimals: 500 ISK is sent as 500 minor units, while 5.00 EUR is also 500.
     */
    public static final Currency ISK = new Currency("ISK", "352", 0);
    public static final Currency HUF = new Currency("HUF", "348", 2);
    public static final Currency CZK = new Currency("CZK", "203", 2);
    public static final Currency HRK = new Currency("HRK", "191", 2);
    public static final Currency PLN = new Currency("PLN", "985", 2);
    public static final Currency RON = new Currency("RON", "946", 2);
    public static final Currency BGN = new Currency("BGN", "975", 2);

    public final String symbol;
    public final String code;
    public final int codeInt;
    public final int decimals;

    public Currency(String symbol, String code, int decimals) {
        this.symbol = symbol;
        this.code = code;
        int c;
        // A code that is not a number leaves codeInt at 0 instead of failing construction; "978"
        // gives 978.
        try {
            c = Integer.parseInt(code);
        } catch (NumberFormatException e) {
            c = 0;
        }
        this.codeInt = c;
        this.decimals = decimals;
    }

    @Override
    public String toString() {
        return symbol;
    }
}
