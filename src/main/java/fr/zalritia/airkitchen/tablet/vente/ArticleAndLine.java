/*
 * Holder pairing a document line id with its article. Both are set once in the constructor and
 * never changed, and neither is checked for null.
 */
package fr.zalritia.airkitchen.tablet.vente;

import fr.zalritia.core.model.articles.LMBArticle;

public class ArticleAndLine {

    private final Long idDocLine;
    private final LMBArticle article;

    public ArticleAndLine(Long idDocLine, LMBArticle article) {
        this.idDocLine = idDocLine;
        this.article = article;
    }

    public Long getIdDocLine() {
        return idDocLine;
    }

    public LMBArticle getArticle() {
        return article;
    }
}
