package fr.zalritia.commons.activities.panier.doclineHolder;

import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.process.effetArticle.DefaultQuantity;

import java.math.BigDecimal;

/**
 * Carries the arguments captured when the effect started and forwards them, with the effect
 * result, to the ExpandMenuHolder callback once the quantity effect finishes.
 */
public final class EffectFinishedListener implements DefaultQuantity.UIListener {
    public final ExpandMenuHolder expandMenuHolder;
    public final ExpandMenuHolder.ExpandBuilder expandBuilder;
    public final LMBVendeur vendeur;
    public final BigDecimal bigDecimal;
    public final boolean firstFlag;
    public final boolean secondFlag;

    public EffectFinishedListener(ExpandMenuHolder expandMenuHolder, ExpandMenuHolder.ExpandBuilder expandBuilder, LMBVendeur vendeur, BigDecimal bigDecimal, boolean firstFlag, boolean secondFlag) {
        this.expandMenuHolder = expandMenuHolder;
        this.expandBuilder = expandBuilder;
        this.vendeur = vendeur;
        this.bigDecimal = bigDecimal;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }

    @Override
    public final void onEffectFinished(BigDecimal result, boolean flag) {
        // The captured values are passed first, then the result and flag from the effect, in the
        // order the callback expects.
        this.expandMenuHolder._lambda$build$0$ExpandMenuHolder(this.expandBuilder, this.vendeur, this.bigDecimal, this.firstFlag, this.secondFlag, result, flag);
    }
}
