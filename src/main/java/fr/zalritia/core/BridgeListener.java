/*
 * Callback for an action's typed result; by default an error only goes to the developer log as the
 * debug object's text.
 */
package fr.zalritia.core;

import fr.zalritia.core.clientServeur.services.ConnexionError;
import fr.zalritia.core.logger.Log_Dev;

/**
 * Answer of an action run locally or on the main till (pads).
 */
public interface BridgeListener<T> {
    void result(T result);

    default void onError(ConnexionError error, Object debug) {
        Log_Dev.general.e(BridgeListener.class, "onError", String.valueOf(debug));
    }
}
