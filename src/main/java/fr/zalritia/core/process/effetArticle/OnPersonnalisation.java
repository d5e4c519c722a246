/*
 * Callback for effects that must run when the article is personalised.
 */
package fr.zalritia.core.process.effetArticle;

/**
 * Effet joué quand l'article est personnalisé (fenêtre d'options).
 */
public interface OnPersonnalisation {
    void onPersonnalisation();
}
