/*
 * Implemented by models read from the client server. getApi gives the path that RCGetMessage
 * appends to the API prefix for its GET.
 */
package fr.zalritia.core.internet.connecteurs.clientRC;

/** Modèle lu sur le serveur clients (chemin de l'API). */
public interface GetOnClientRC {
    String getApi();
}
