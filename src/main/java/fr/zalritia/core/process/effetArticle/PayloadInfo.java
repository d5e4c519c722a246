/*
 * Immutable bundle of article, document, optional line and quantity, handed from one article
 * effect to the next.
 */
package fr.zalritia.core.process.effetArticle;

import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;

import java.math.BigDecimal;

/**
 * Contexte passé d'un effet d'article à l'autre : un champ null laisse la valeur en cours.
 */
public class PayloadInfo {
    public final LMBArticle article;
    public final LMDocument document;
    /**
     * May be null: the three-argument constructor leaves it unset.
     */
    public final LMBDocLineStandard lmbDocLine;
    public final BigDecimal qty;

    public PayloadInfo(LMBArticle article, LMDocument document, BigDecimal qty) {
        // Used when no document line exists yet, so lmbDocLine is null.
        this(article, document, null, qty);
    }

    public PayloadInfo(LMBArticle article, LMDocument document, LMBDocLineStandard lmbDocLine, BigDecimal qty) {
        this.article = article;
        this.document = document;
        this.lmbDocLine = lmbDocLine;
        this.qty = qty;
    }
}
