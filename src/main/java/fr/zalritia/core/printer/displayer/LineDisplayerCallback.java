/*
 * Reports whether a message reached the customer display: either onSuccess or onFailed.
 */
package fr.zalritia.core.printer.displayer;

public interface LineDisplayerCallback {
    void onSuccess();

    void onFailed();
}
