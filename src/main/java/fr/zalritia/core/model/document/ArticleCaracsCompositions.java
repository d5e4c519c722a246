/*
 * Immutable holder for one component chosen for a menu, bundling the article, its options, its
 * compositions, its preparation order and its price supplement so they travel together.
 */
package fr.zalritia.core.model.document;

import fr.zalritia.core.model.articles.LMBArticle;

import java.math.BigDecimal;
import java.util.List;

/**
 * Composant choisi pour un menu : l'article, ses options, ses compositions, l'ordre de
 * préparation et le supplément de prix.
 */
public class ArticleCaracsCompositions {
    private final LMBArticle article;
    /**
     * The lists are kept as the same references that were passed in, not copies, so later changes
     * to the caller's lists show through the getters.
     */
    private final List<DocLineCarac> caracs;
    private final List<DocLineComposition> compositions;
    private final int ordrePreparation;
    private final BigDecimal plusValue;

    public ArticleCaracsCompositions(LMBArticle article, List<DocLineCarac> caracs, List<DocLineComposition> compositions, int ordrePreparation, BigDecimal plusValue) {
        this.article = article;
        this.caracs = caracs;
        this.compositions = compositions;
        this.ordrePreparation = ordrePreparation;
        this.plusValue = plusValue;
    }

    public LMBArticle getArticle() { return article; }
    public List<DocLineCarac> getCaracs() { return caracs; }
    public List<DocLineComposition> getCompositions() { return compositions; }
    public int getOrdrePreparation() { return ordrePreparation; }
    public BigDecimal getPlusValue() { return plusValue; }
}
