/*
 * Small text helpers over commons-lang3: a blank test, accent stripping, centring, and formatting
 * amounts for NF525 files.
 */
package fr.zalritia.core.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang3.StringUtils;

/**
 * Outils de texte.
 */
public class StringsUtils {

    /** Texte non vide (hors espaces) ? */
    public static boolean isStr(String str) {
        // The literal text "null" also counts as empty.
        return StringUtils.isNotBlank(str) && !"null".equals(str);
    }

    public static String removeAccents(String str) {
        return StringUtils.stripAccents(str);
    }

    /** Texte centré sur une ligne de length caractères (tel quel s'il est plus long). */
    public static String centerText(String text, int length) {
        // Pads both sides with spaces, with the extra space on the right: "ab" in 5 gives " ab  ".
        return StringUtils.center(text, length);
    }

    /** Montant des fichiers NF525 : deux décimales, point décimal, par exemple 12.50. */
    public static String formatBigDecimalToStringNF(BigDecimal amount) {
        // Null is written as 0.00, and half is rounded up: 2.345 gives 2.35.
        return (amount == null ? BigDecimal.ZERO : amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
