/*
 * Called by disconnectService after teardown, even when closing the link failed.
 */
package fr.zalritia.core.printer.printerServices;

public interface LMBDisconnectionCallback {
    void onDisconnected();
}
