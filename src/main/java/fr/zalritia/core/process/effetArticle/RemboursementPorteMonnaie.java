/*
 * When the sale is settled, the effect validates with the line's TTC amount recorded as
 * montant_credite. It cancels when there is no client to credit.
 */
package fr.zalritia.core.process.effetArticle;

import java.math.BigDecimal;

/**
 * Article de rechargement du porte-monnaie : au solde de la vente, le montant de la ligne crédite
 * le porte-monnaie du client ; le montant est noté dans le détail de l'effet.
 */
public class RemboursementPorteMonnaie extends ArticleEffetFilter implements ArticleEffetFilter.OnVenteSolde {

    @Override
    public RefArticleEffet getRefEffet() {
        return RefArticleEffet.remboursement_porte_monnaie;
    }

    @Override
    public void onVenteSolde() {
        // Without a document, a line or a client there is nothing to credit, so the effect cancels
        // before reading any amount.
        if (document == null || docLine == null || document.getClient() == null) {
            cancel();
            return;
        }
        BigDecimal montant = docLine.getMontantTtc();
        // A failing put is ignored, and the effect still validates.
        try {
            detailStatut.put("montant_credite", montant.toPlainString());
        } catch (Exception ignored) {
        }
        validate(null);
    }
}
