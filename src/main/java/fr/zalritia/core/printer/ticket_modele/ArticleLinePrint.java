/*
 * Groups consecutive document lines into one printed row. A constructor takes the first line, its
 * unit price and a starting quantity. add appends each following identical line and adds its
 * quantity to qteTotal. getTotalAmt recomputes the amount from every grouped line.
 */
package fr.zalritia.core.printer.ticket_modele;

import fr.zalritia.core.model.document.LMBDocLineStandard;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Une ligne imprimée du ticket : une ligne de document, ou plusieurs lignes identiques qui se
 * suivent, regroupées (quantités additionnées).
 */
public class ArticleLinePrint {

    public final LMBDocLineStandard mainLine;
    public final List<LMBDocLineStandard> lines = new ArrayList<>();
    public BigDecimal qteTotal;
    public final BigDecimal pu;

    public ArticleLinePrint(LMBDocLineStandard line) {
        this(line, line.getQuantity());
    }

    /** Ligne imprimée pour une quantité choisie (ticket cadeau). */
    public ArticleLinePrint(LMBDocLineStandard line, BigDecimal qte) {
        this.mainLine = line;
        this.lines.add(line);
        this.qteTotal = qte;
        // The unit price comes from the first line only; lines added later never change it.
        this.pu = line.getPu();
    }

    public void add(LMBDocLineStandard line) {
        lines.add(line);
        qteTotal = qteTotal.add(line.getQuantity());
    }

    /** Montant TTC du groupe. */
    public BigDecimal getTotalAmt() {
        // Uses each line's own quantity, not qteTotal: lines of 2 and 3 at 1.50 incl. tax give
        // 7.50, whatever quantity the second constructor received.
        BigDecimal total = BigDecimal.ZERO;
        for (LMBDocLineStandard line : lines) {
            total = total.add(line.getPuTtc().multiply(line.getQuantity()));
        }
        return total;
    }
}
