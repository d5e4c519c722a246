/*
 * Computes discount amounts and conversions between tax-free and tax-included amounts at the
 * ten-place working scale of Arrondis. arrondi rounds to the number of currency decimals given by
 * DeviseHolder.
 */
package fr.zalritia.core.compta;

import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.remises.Remise;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Calculs de taxes et de remises.
 */
public class Maths {

    private static final BigDecimal CENT = new BigDecimal(100);

    /**
     * Montant d'une remise sur un montant : pourcentage pour un taux, la valeur pour un montant
     * (bornée au montant, et du même signe que lui).
     */
    public static BigDecimal getRemiseAmt(BigDecimal montant, Remise remise) {
        // Example: an amount of 200 with a rate of 15 gives 200 × 15 / 100 = 30.0000000000.
        if (remise.getType() == Remise.Type.TAUX) {
            return montant.multiply(remise.getValue()).divide(CENT, Arrondis.SCALE_CALCUL, RoundingMode.HALF_UP);
        }
        BigDecimal value = remise.getValue();
        if (montant.signum() < 0) {
            value = value.negate();
        }
        // Example: an amount of -50 with a fixed discount of 80 gives value -80, whose size
        // exceeds 50, so -50 is returned.
        return value.abs().compareTo(montant.abs()) > 0 ? montant : value;
    }

    public static BigDecimal getTTCOf(BigDecimal ht, LMBTaxe taxe) {
        BigDecimal taux = taxe == null ? BigDecimal.ZERO : taxe.getTvaValue();
        // A null tax counts as a rate of 0. Example: 100 at a rate of 20 gives 100 × 120 / 100 =
        // 120.
        return ht.multiply(CENT.add(taux)).divide(CENT, Arrondis.SCALE_CALCUL, RoundingMode.HALF_UP);
    }

    public static BigDecimal getHTOf(BigDecimal ttc, LMBTaxe taxe) {
        BigDecimal taux = taxe == null ? BigDecimal.ZERO : taxe.getTvaValue();
        // This is the inverse of getTTCOf: 120 at a rate of 20 gives 120 × 100 / 120 = 100.
        return ttc.multiply(CENT).divide(CENT.add(taux), Arrondis.SCALE_CALCUL, RoundingMode.HALF_UP);
    }

    public static BigDecimal arrondi(BigDecimal montant) {
        return montant.setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_UP);
    }

    public static int getSumInt(List<Integer> values) {
        int sum = 0;
        for (Integer value : values) {
            sum += value;
        }
        return sum;
    }

    public static List<TVAResume> getTvaResume(LMDocument doc) {
        return TVAResume.getListOfTvaResume(doc);
    }
}
