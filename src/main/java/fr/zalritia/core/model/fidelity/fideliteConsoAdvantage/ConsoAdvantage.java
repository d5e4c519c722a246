/*
 * Holds the points spent and the value of the resulting loyalty advantage, both fixed at
 * construction; subclasses turn the value into a document discount through toRemise.
 */
package fr.zalritia.core.model.fidelity.fideliteConsoAdvantage;

import fr.zalritia.core.remises.Remise;

import java.math.BigDecimal;

/**
 * Avantage obtenu en consommant des points : les points utilisés et la valeur de l'avantage.
 */
public abstract class ConsoAdvantage {
    protected final BigDecimal pointsUsed;
    protected final BigDecimal value;

    public ConsoAdvantage(BigDecimal pointsUsed, BigDecimal value) {
        this.pointsUsed = pointsUsed;
        this.value = value;
    }

    public BigDecimal getPointsUsed() {
        return pointsUsed;
    }

    public BigDecimal getValue() {
        return value;
    }

    /**
     * A null or zero value counts as empty, whatever number of points was used.
     */
    public boolean isEmpty() {
        return value == null || value.signum() == 0;
    }

    /**
     * Remise fidélité à poser sur le document.
     */
    public abstract Remise toRemise(String lib);
}
