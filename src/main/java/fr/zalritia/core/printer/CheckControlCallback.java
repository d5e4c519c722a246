/*
 * Callback for cheque operations: any number of messages, then one end carrying the result.
 */
package fr.zalritia.core.printer;

/**
 * Suivi d'une opération sur chèque (lecture, impression) : messages intermédiaires puis fin.
 */
public interface CheckControlCallback {
    void onMessage(String message);

    void onEnd(boolean success);
}
