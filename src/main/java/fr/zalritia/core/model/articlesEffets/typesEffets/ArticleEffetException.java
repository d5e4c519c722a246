/*
 * Exception carrying either a plain text or a string resource id with its format arguments, turned
 * into text only when a Context is supplied.
 */
package fr.zalritia.core.model.articlesEffets.typesEffets;

import android.content.Context;

/**
 * Échec d'un effet d'article, avec son message pour le vendeur (texte, ou ressource et ses
 * paramètres).
 */
public class ArticleEffetException extends Exception {

    private final int idMessage;
    private final Object[] params;

    public ArticleEffetException(String message) {
        super(message);
        this.idMessage = 0;
        this.params = new Object[0];
    }

    public ArticleEffetException(int idMessage, Object... params) {
        super("");
        this.idMessage = idMessage;
        this.params = params;
    }

    public String getMessage(Context context) {
        // Uses the resource only when one was given and a Context is available; otherwise falls
        // back to the plain message, which is empty for the resource constructor.
        return idMessage != 0 && context != null ? context.getString(idMessage, params) : getMessage();
    }
}
