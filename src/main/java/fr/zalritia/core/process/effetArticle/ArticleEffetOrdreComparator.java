/*
 * Orders ArticleEffet values with the same rule as ArticleEffetProcessNew.compareOrdre, for
 * sorting code that takes a raw Comparator.
 */
package fr.zalritia.core.process.effetArticle;

import java.util.Comparator;

/**
 * Comparator of ArticleEffet values that delegates to ArticleEffetProcessNew.compareOrdre. It
 * holds no state, so the single INSTANCE can be shared.
 */
public final class ArticleEffetOrdreComparator implements Comparator {
    public static final ArticleEffetOrdreComparator INSTANCE = new ArticleEffetOrdreComparator();

    /**
     * The private constructor makes INSTANCE the only object of this class.
     */
    private ArticleEffetOrdreComparator() {
    }

    @Override
    public final int compare(Object first, Object second) {
        // Both arguments are cast to ArticleEffet, so comparing any other type throws
        // ClassCastException.
        return ArticleEffetProcessNew.compareOrdre((ArticleEffet) first, (ArticleEffet) second);
    }
}
