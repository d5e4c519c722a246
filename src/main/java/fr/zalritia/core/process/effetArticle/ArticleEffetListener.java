/*
 * Holds one application-wide ArticleEffetListener in the static field of the nested Holder class.
 * setInstance replaces it, and getInstance returns null until a listener has been set.
 */
package fr.zalritia.core.process.effetArticle;

/**
 * Partie application des effets d'articles (fenêtres, messages), installée au démarrage.
 */
public interface ArticleEffetListener {

    class Holder {
        private static ArticleEffetListener instance;
    }

    static void setInstance(ArticleEffetListener listener) {
        Holder.instance = listener;
    }

    static ArticleEffetListener getInstance() {
        return Holder.instance;
    }
}
