package fr.zalritia.core.printer.utils;

/**
 * Séquences d'octets ESC/POS envoyées en début de document.
 */
public class PrinterCommands {

    /** ESC @ : réinitialisation. */
    public static final byte[] RESET_CONFIG = {0x1B, 0x40};

    /** ESC R 1 : jeu international France. */
    public static final byte[] SET_INTER_FRANCE = {0x1B, 0x52, 0x01};
}
