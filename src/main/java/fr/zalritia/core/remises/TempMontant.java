/*
 * Immutable, package-private pair of the amount a discount applies to and the discount amount
 * obtained from it.
 */
package fr.zalritia.core.remises;

import java.math.BigDecimal;

/**
 * Montant sur lequel une remise s'applique et montant de la remise obtenue.
 */
class TempMontant {
    final BigDecimal montantApplique;
    final BigDecimal remiseAmt;

    TempMontant(BigDecimal montantApplique, BigDecimal remiseAmt) {
        this.montantApplique = montantApplique;
        this.remiseAmt = remiseAmt;
    }
}
