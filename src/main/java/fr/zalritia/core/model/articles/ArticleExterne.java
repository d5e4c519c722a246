/*
 * Adds no behaviour to LMBArticle; the separate type alone marks such articles, and both
 * constructors just delegate.
 */
package fr.zalritia.core.model.articles;

import java.util.HashMap;

/**
 * Article hors du catalogue actif de la caisse, lu pour une vente ou un retour.
 */
public class ArticleExterne extends LMBArticle {

    public ArticleExterne() {
        super();
    }

    public ArticleExterne(HashMap<String, Object> datas) {
        super(datas);
    }
}
