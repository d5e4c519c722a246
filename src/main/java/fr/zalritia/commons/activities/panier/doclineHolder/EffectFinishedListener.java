/*
 * Holds the context of a quantity effect on a line: the menu holder, its builder, the vendeur, the
 * line quantity and both display flags. When DefaultQuantity reports the effect finished, it hands
 * all of it, plus the effect's quantity and lock flag, to
 * ExpandMenuHolder.onQuantityEffectFinished.
 */
package fr.zalritia.commons.activities.panier.doclineHolder;

import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.process.effetArticle.DefaultQuantity;

import java.math.BigDecimal;

public final class EffectFinishedListener implements DefaultQuantity.UIListener {
    public final ExpandMenuHolder expandMenuHolder;
    public final ExpandMenuHolder.ExpandBuilder expandBuilder;
    public final LMBVendeur vendeur;
    public final BigDecimal qteLine;
    public final boolean displayOffert;
    public final boolean displayRetour;

    public EffectFinishedListener(ExpandMenuHolder expandMenuHolder, ExpandMenuHolder.ExpandBuilder expandBuilder, LMBVendeur vendeur, BigDecimal qteLine, boolean displayOffert, boolean displayRetour) {
        this.expandMenuHolder = expandMenuHolder;
        this.expandBuilder = expandBuilder;
        this.vendeur = vendeur;
        this.qteLine = qteLine;
        this.displayOffert = displayOffert;
        this.displayRetour = displayRetour;
    }

    @Override
    public final void onEffectFinished(BigDecimal qteEffet, boolean locked) {
        // All fields are final, so the values captured at construction are the ones forwarded.
        this.expandMenuHolder.onQuantityEffectFinished(this.expandBuilder, this.vendeur, this.qteLine, this.displayOffert, this.displayRetour, qteEffet, locked);
    }
}
