/*
 * Callback pair through which a request reports either an accepted response or a failed code with
 * its message.
 */
package fr.zalritia.core.internet.httpRequest;

/** Réponse d'une requête HTTP : succès (code accepté) ou échec (code HTTP ou code interne négatif). */
public interface httpResponseListenerNew {
    void onSuccess(HttpResponseNew hrn);

    void onFailed(int responseCode, String message);
}
