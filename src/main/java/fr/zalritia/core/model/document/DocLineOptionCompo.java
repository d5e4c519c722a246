/*
 * Pairs an optional component article with the options chosen for it when a composed article is
 * added.
 */
package fr.zalritia.core.model.document;

import fr.zalritia.core.model.articles.LMBArticle;

import java.util.List;

/**
 * Composant optionnel choisi à l'ajout d'un article composé : l'article et ses options.
 */
public class DocLineOptionCompo {
    private final LMBArticle article;
    private final List<DocLineCarac> caracs;

    public DocLineOptionCompo(LMBArticle article, List<DocLineCarac> caracs) {
        this.article = article;
        // The options list is kept as the passed reference.
        this.caracs = caracs;
    }

    public LMBArticle getArticle() { return article; }
    public List<DocLineCarac> getCaracs() { return caracs; }
}
