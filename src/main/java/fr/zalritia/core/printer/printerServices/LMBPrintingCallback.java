/*
 * The services here call one of the two once per job; onFailed receives a text message rather than
 * an exception.
 */
package fr.zalritia.core.printer.printerServices;

/**
 * Résultat d'un travail envoyé à une imprimante (impression, ouverture du tiroir).
 */
public interface LMBPrintingCallback {
    void onDone();

    void onFailed(String message);
}
