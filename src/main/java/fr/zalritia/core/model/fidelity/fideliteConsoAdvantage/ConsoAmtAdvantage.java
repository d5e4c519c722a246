/*
 * Turns points into a fixed-amount loyalty discount: the montant becomes a Remise of type MONTANT
 * that carries the caller's label.
 */
package fr.zalritia.core.model.fidelity.fideliteConsoAdvantage;

import fr.zalritia.core.remises.Remise;

import java.math.BigDecimal;

/**
 * Réduction d'un montant contre des points.
 */
public class ConsoAmtAdvantage extends ConsoAdvantage {
    public ConsoAmtAdvantage(BigDecimal pointsUsed, BigDecimal montant) {
        super(pointsUsed, montant);
    }

    @Override
    public Remise toRemise(String lib) {
        return new Remise.RemiseFidelite(Remise.Type.MONTANT, value, lib);
    }
}
