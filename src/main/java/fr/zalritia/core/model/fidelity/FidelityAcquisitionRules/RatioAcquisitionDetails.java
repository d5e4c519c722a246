/*
 * Holds the tranche count and the points per tranche from a ratio rule, taking null inputs as
 * zero.
 */
package fr.zalritia.core.model.fidelity.FidelityAcquisitionRules;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Nombre de tranches atteintes par le document et points par tranche.
 */
public class RatioAcquisitionDetails {
    private final BigDecimal nbTranches;
    private final BigDecimal nbPointsParTranche;

    public RatioAcquisitionDetails(BigDecimal nbTranches, BigDecimal nbPointsParTranche) {
        this.nbTranches = nbTranches == null ? BigDecimal.ZERO : nbTranches;
        this.nbPointsParTranche = nbPointsParTranche == null ? BigDecimal.ZERO : nbPointsParTranche;
    }

    public BigDecimal getNbTranches() {
        return nbTranches;
    }

    public BigDecimal getWonPoints() {
        // Rounds the product to two decimals half up, then strips trailing zeros: 3 x 1.5 gives
        // 4.5, 2.345 x 1 gives 2.35, and 10 x 1 gives 1E+1 as a BigDecimal.
        return nbTranches.multiply(nbPointsParTranche).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
    }

    @Override
    public String toString() {
        return nbTranches.toPlainString() + " x " + nbPointsParTranche.toPlainString();
    }
}
