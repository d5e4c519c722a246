/*
 * Converts between the text a variable is stored as and its typed value. parse picks the
 * conversion from the variable's declared class, and format does the reverse.
 * RoverCashVariable.castValue always goes through the single static instance, so a subclass
 * installed with setInstance serves every later conversion.
 */
package fr.zalritia.core.config.variable;

import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.printer.ticket_modele.ConfigImpressionTicketParams;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns stored texts into variable values and back. The application may install a subclass for
 * its own value types (setInstance).
 */
public class VariableValueManager {

    private static VariableValueManager INSTANCE = new VariableValueManager();

    public static VariableValueManager getInstance() {
        return INSTANCE;
    }

    /**
     * Every later getInstance call, and therefore every castValue, uses the new manager.
     */
    public static void setInstance(VariableValueManager manager) {
        INSTANCE = manager;
    }

    /**
     * Value of the stored text in the variable's type; throws when the text does not fit it.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object parse(RoverCashVariable<?> variable, String stored) throws Exception {
        // The tests use exact class equality, so a variable typed with a subclass of one of these
        // classes falls through to the enum test or the final exception.
        Class<?> type = variable.getType();
        if (type == String.class) {
            // Returned untrimmed, unlike the number, boolean and enum branches.
            return stored;
        } else if (type == Boolean.class) {
            // A null stored text throws a NullPointerException here and in the other trimming
            // branches; castValue turns it into an IllegalArgumentException.
            String s = stored.trim();
            // Only "1" or "true" in any case give true. "0", "yes" and "" give false rather than
            // an error.
            return s.equals("1") || s.equalsIgnoreCase("true");
        } else if (type == Long.class) {
            // Going through BigDecimal accepts decimals and exponents, so "12.9" gives 12 and
            // "1e3" gives 1000.
            return new BigDecimal(stored.trim()).longValue();
        } else if (type == Integer.class) {
            // intValue keeps only the low 32 bits, so "3000000000" gives -1294967296 rather than
            // an error.
            return new BigDecimal(stored.trim()).intValue();
        } else if (type == BigDecimal.class) {
            return new BigDecimal(stored.trim());
        } else if (type == Double.class) {
            // Double.valueOf also accepts forms such as "1e3" or "NaN".
            return Double.valueOf(stored.trim());
        } else if (type == JSONObject.class) {
            return new JSONObject(stored);
        } else if (type == JSONArray.class) {
            return new JSONArray(stored);
        } else if (type == ConfigImpressionTicketParams.class) {
            return new ConfigImpressionTicketParams(new JSONObject(stored));
        } else if (type.isEnum()) {
            // The constant name must match exactly after trimming, so "MOIS" works but "mois"
            // throws IllegalArgumentException.
            return Enum.valueOf((Class) type, stored.trim());
        }
        // Any type not handled above ends here unless a subclass handles it first; castValue wraps
        // this exception with the key.
        throw new IllegalArgumentException("Type non géré : " + type.getName());
    }

    /**
     * Stored text of a value: booleans as 1/0, enums by name, anything else by toString.
     */
    public String format(Object value) {
        // A null value gives null text, not the string "null".
        if (value == null) {
            return null;
        } else if (value instanceof Boolean) {
            // parse reads "1" back as true and "0" as false, so booleans round-trip.
            return ((Boolean) value) ? "1" : "0";
        } else if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        } else if (value instanceof BigDecimal) {
            // toPlainString avoids exponent notation: 1E+3 is written "1000", which parse reads
            // back as 1000.
            return ((BigDecimal) value).toPlainString();
        }
        // Strings, longs, integers, doubles and JSON values use toString, and parse reads JSON
        // text back through the JSON constructors.
        return value.toString();
    }
}
