/*
 * Keeps connected and connecting flags for subclasses that report the result of tryConnect later.
 * connectService stores the callback, and whichever of onConnected or onConnectionFailed runs
 * first takes it and clears it, so the callback fires at most once. disconnectService only resets
 * the flags and closes nothing itself.
 */
package fr.zalritia.core.printer.printerServices;

import fr.zalritia.core.printer.printers.LMBAbstractPrinter;

/**
 * Base des services qui gèrent eux-mêmes l'état de connexion : la sous-classe tente la connexion
 * dans tryConnect puis signale le résultat par onConnected ou onConnectionFailed.
 */
public abstract class LMBPrinterServiceAF<T extends LMBAbstractPrinter> implements LMBPrinterService<T> {

    private boolean connected = false;
    private boolean connecting = false;
    private LMBConnectionCallback connectionCallback;

    protected abstract void tryConnect(T printer);

    @Override
    public void connectService(T printer, LMBConnectionCallback callback) {
        if (connected) {
            if (callback != null) callback.onAlreadyConnected();
            return;
        }
        // A second connectService before the result arrives replaces the stored callback, so only
        // the latest caller hears the outcome.
        connectionCallback = callback;
        connecting = true;
        tryConnect(printer);
    }

    @Override
    public void disconnectService(T printer, LMBDisconnectionCallback callback) {
        onDisconnected();
        if (callback != null) callback.onDisconnected();
    }

    protected void onConnected() {
        connected = true;
        connecting = false;
        // Clearing before the call means the callback may itself call connectService without its
        // new callback being erased afterwards.
        LMBConnectionCallback cb = connectionCallback;
        connectionCallback = null;
        if (cb != null) cb.onConnected();
    }

    protected void onConnectionFailed(Exception e) {
        connected = false;
        connecting = false;
        LMBConnectionCallback cb = connectionCallback;
        connectionCallback = null;
        if (cb != null) cb.onDisconnected(e);
    }

    /**
     * Touches no callback, so a connect callback still waiting stays stored.
     */
    protected void onDisconnected() {
        connected = false;
        connecting = false;
    }

    @Override
    public boolean isServiceConnected() {
        return connected;
    }

    @Override
    public boolean isServiceConnecting() {
        return connecting;
    }
}
