/*
 * Splits each line's quantity across nbNotes notes. Every note but the last gets the same share,
 * and the last note takes whatever is left, so the shares always add up exactly to the line's
 * quantity. The result is indexed [note][line], and every cell keeps the line's unit price and
 * ids.
 */
package fr.zalritia.core.process;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Partage des quantités restantes d'une commande entre N notes, à parts égales : chaque note
 * reçoit le montant de la ligne / N arrondi au centime (en quantité : ce montant / pu, 5
 * décimales), la dernière reçoit le reste pour que les montants fassent le total.
 */
public class NoteSharingAlgo {

    public static class LineAndQte {
        public final BigDecimal qte;
        public final BigDecimal pu;
        /**
         * The same list instance is shared by every cell produced from this line.
         */
        public final List<Long> ids;

        public LineAndQte(BigDecimal qte, BigDecimal pu, List<Long> ids) {
            this.qte = qte;
            this.pu = pu;
            this.ids = ids;
        }
    }

    private final List<LineAndQte> lines;
    private final int nbNotes;

    public NoteSharingAlgo(List<LineAndQte> lines, int nbNotes) {
        this.lines = lines;
        this.nbNotes = nbNotes;
    }

    /**
     * Résultat indexé [note][ligne].
     */
    public LineAndQte[][] doIt() {
        // nbNotes must be positive. With zero, the BigDecimal division below throws
        // ArithmeticException.
        LineAndQte[][] dispatch = new LineAndQte[nbNotes][lines.size()];
        for (int j = 0; j < lines.size(); j++) {
            LineAndQte line = lines.get(j);
            // With a unit price of zero the quantity itself is split, truncated to 5 decimals. For
            // example, 1 across 3 notes gives 0.33333, 0.33333 and 0.33334. Otherwise the amount
            // is split and rounded to the cent, then turned back into a quantity. For example, qte
            // 1 and pu 10 across 3 notes: 10/3 gives 3.33, divided by 10 gives 0.33300. The notes
            // get 0.33300, 0.33300 and 0.33400.
            BigDecimal part = line.pu.signum() == 0 ? line.qte.divide(new BigDecimal(nbNotes), 5, RoundingMode.DOWN)
                    : line.qte.multiply(line.pu).divide(new BigDecimal(nbNotes), 2, RoundingMode.HALF_UP).divide(line.pu, 5, RoundingMode.HALF_UP);
            BigDecimal reste = line.qte;
            for (int i = 0; i < nbNotes; i++) {
                // The last note takes what remains, which absorbs every rounding gap.
                BigDecimal qte = i == nbNotes - 1 ? reste : part;
                reste = reste.subtract(qte);
                dispatch[i][j] = new LineAndQte(qte, line.pu, line.ids);
            }
        }
        return dispatch;
    }
}
