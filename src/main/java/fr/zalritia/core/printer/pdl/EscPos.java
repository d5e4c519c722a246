/*
 * Builds ESC/POS commands as Strings whose chars are the command bytes; callers turn them into
 * bytes with getBytes before sending. Each method returns a new String.
 */
package fr.zalritia.core.printer.pdl;

/**
 * Commandes ESC/POS usuelles, sous forme de chaînes (un caractère par octet).
 */
public class EscPos {

    /**
     * Every char these methods produce is below 0x80, so getBytes with a UTF-8 or ASCII default
     * charset yields exactly one byte per char.
     */
    private static final char ESC = 0x1B;
    private static final char GS = 0x1D;

    /** ESC @ : réinitialise l'imprimante. */
    public static String init() {
        return "" + ESC + '@';
    }

    /** ESC R 1 : jeu de caractères international France. */
    public static String textFrance() {
        return "" + ESC + 'R' + (char) 1;
    }

    /**
     * ESC a n sets the alignment of the following lines, with n 0, 1 or 2 meaning left, centre or
     * right; it stays in effect until changed.
     */
    public static String textLeft() {
        return "" + ESC + 'a' + (char) 0;
    }

    public static String textCenter() {
        return "" + ESC + 'a' + (char) 1;
    }

    public static String textRight() {
        return "" + ESC + 'a' + (char) 2;
    }

    /** GS V 0 : coupe complète. */
    public static String cutFull() {
        return "" + GS + 'V' + (char) 0;
    }

    /** ESC p 0 : impulsion sur le tiroir-caisse (broche 2, 50 ms / 250 ms). */
    public static String openCashier() {
        return "" + ESC + 'p' + (char) 0 + (char) 25 + (char) 125;
    }
}
