/*
 * Two ways a cash-drawer opening request can fail before starting.
 */
package fr.zalritia.core.printer;

/**
 * Issue d'une demande d'ouverture du tiroir-caisse qui n'a pas pu être lancée.
 */
public interface DrawerCallback {
    void onNotAuthorized();

    void onNoPrinter();
}
