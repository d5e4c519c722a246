/*
 * Implemented by models sent to the client server. postApi gives the request path and getBody the
 * JSON content.
 */
package fr.zalritia.core.internet.connecteurs.clientRC;

import org.json.JSONObject;

/** Modèle envoyé au serveur clients (chemin de l'API et corps). */
public interface PostOnClientRC {
    String postApi();

    JSONObject getBody();
}
