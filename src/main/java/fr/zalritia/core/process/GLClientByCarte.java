/*
 * Looks up a GL client from a loyalty card number in the local client table, matching either card
 * column. When no client is found, it builds an unsaved client that carries the number, and the
 * listener is told the client came from a card.
 */
package fr.zalritia.core.process;

import android.app.Activity;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.GLClient;

/**
 * Client de l'enseigne Galeries retrouvé par sa carte de fidélité : d'abord parmi les clients de
 * la caisse ; inconnu, un client provisoire porte le numéro de carte.
 */
public class GLClientByCarte {

    public static void get(Activity activity, String numeroCarte, String df71, LMBHttpRequestNew.SearchClientListener listener) {
        // Single quotes are doubled so the number can sit inside an SQL string literal. A null
        // number becomes an empty string.
        String num = numeroCarte == null ? "" : numeroCarte.replace("'", "''");
        GLClient client = UIFront.get(GLClient.class, "numero_carte_fidelite = '" + num + "' OR num_fidelite = '" + num + "'");
        if (client != null) {
            listener.onClientFound(client);
        } else {
            // The dummy client is built from the raw number, not the escaped one.
            listener.onDummyClient(instanciateDummyClient(numeroCarte), LMBHttpRequestNew.Origine.CARTE);
        }
    }

    public static Client instanciateDummyClient(String numeroCarte) {
        GLClient client = new GLClient();
        // The number is written to the card field, to the "num_fidelite" data key and through
        // setNum_fidelite, the same two columns the lookup query matches on.
        client.setData(Client.NUMERO_CARTE_FIDELITE, numeroCarte);
        client.setData("num_fidelite", numeroCarte);
        client.setNum_fidelite(numeroCarte);
        return client;
    }
}
