/*
 * Receives the outcome of connectService. The defaults let implementers treat an already open link
 * as a new connection, and a disconnection without a cause as onDisconnected(null).
 */
package fr.zalritia.core.printer.printerServices;

/**
 * Résultat d'une connexion au service d'une imprimante.
 */
public interface LMBConnectionCallback {
    void onConnected();

    /** Le service était déjà connecté. */
    default void onAlreadyConnected() {
        onConnected();
    }

    void onDisconnected(Exception e);

    default void onDisconnected() {
        onDisconnected(null);
    }
}
