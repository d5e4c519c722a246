/*
 * Keeps intermediate amounts at ten decimal places, rounding half up. Rounding to the currency is
 * left to the final result.
 */
package fr.zalritia.core.compta;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Opérations intermédiaires de calcul, gardées à une précision large pour ne pas cumuler les
 * arrondis ; l'arrondi à la devise se fait sur le résultat final.
 */
public class Arrondis {
    public static final int SCALE_CALCUL = 10;

    public static BigDecimal divide(BigDecimal a, BigDecimal b) {
        // A null or zero divisor gives zero instead of an ArithmeticException.
        if (b == null || b.signum() == 0) {
            return BigDecimal.ZERO;
        }
        return a.divide(b, SCALE_CALCUL, RoundingMode.HALF_UP);
    }

    public static BigDecimal multiply(BigDecimal a, BigDecimal b) {
        return a.multiply(b).setScale(SCALE_CALCUL, RoundingMode.HALF_UP);
    }
}
