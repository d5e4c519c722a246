/*
 * Turns points into a percentage loyalty discount: the percent becomes a Remise of type TAUX that
 * carries the caller's label.
 */
package fr.zalritia.core.model.fidelity.fideliteConsoAdvantage;

import fr.zalritia.core.remises.Remise;

import java.math.BigDecimal;

/**
 * Réduction en pourcentage contre des points.
 */
public class ConsoPercentAdvantage extends ConsoAdvantage {
    public ConsoPercentAdvantage(BigDecimal pointsUsed, BigDecimal percent) {
        super(pointsUsed, percent);
    }

    @Override
    public Remise toRemise(String lib) {
        return new Remise.RemiseFidelite(Remise.Type.TAUX, value, lib);
    }
}
