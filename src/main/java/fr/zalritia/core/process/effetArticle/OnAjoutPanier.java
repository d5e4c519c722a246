/*
 * Callback for effects that must run when the article is added to the cart.
 */
package fr.zalritia.core.process.effetArticle;

/**
 * Effet joué quand l'article est ajouté au panier.
 */
public interface OnAjoutPanier {
    void onAjoutPanier();
}
