/*
 * Holds the discount totals for one amount: montantInitial is fixed at construction, the four
 * totals start at zero, and only same-package code can create one.
 */
package fr.zalritia.core.remises;

import java.math.BigDecimal;

/**
 * Totaux des remises appliquées à un montant (HT, TTC et unitaires).
 */
public class RemiseApplicationDetails {
    public final BigDecimal montantInitial;
    public BigDecimal montantHT = BigDecimal.ZERO;
    public BigDecimal montantTTC = BigDecimal.ZERO;
    public BigDecimal montantUnitaireHT = BigDecimal.ZERO;
    public BigDecimal montantUnitaireTTC = BigDecimal.ZERO;

    RemiseApplicationDetails(BigDecimal montantInitial) {
        this.montantInitial = montantInitial;
    }
}
