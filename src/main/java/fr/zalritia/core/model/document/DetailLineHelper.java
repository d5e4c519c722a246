/*
 * Computes an article's unit price for a tariff and a quantity, wrapping the result in a
 * DetailPuObject that also carries the article's promotional price.
 */
package fr.zalritia.core.model.document;

import fr.zalritia.core.model.articles.LMBArticle;

import java.math.BigDecimal;

/**
 * Prix d'un article pour un tarif et une quantité (palier de quantité, promotion comprise).
 */
public class DetailLineHelper {
    private final BigDecimal qte;
    private final DetailPuObject detailPu;

    public DetailLineHelper(LMBArticle article, BigDecimal qte, long idTarif) {
        // A null quantity counts as one unit.
        this.qte = qte == null ? BigDecimal.ONE : qte;
        // The tier quantity is the whole part of the absolute value, at least 1: -2.7 gives 2, and
        // 0.5 gives 0, raised to 1.
        int qteTarif = Math.max(1, this.qte.abs().intValue());
        this.detailPu = new DetailPuObject(article.getPuTTC(idTarif, qteTarif), article.getNativePuProm(), idTarif);
    }

    public BigDecimal getQte() {
        return qte;
    }

    public BigDecimal getPuTtc() {
        return detailPu.getPuTtc();
    }

    public DetailPuObject getDetailPu() {
        return detailPu;
    }
}
