/*
 * Groups a top-level order line with any lines added to it. It keeps their summed quantity next to
 * the quantity chosen for transfer, which starts at zero. The adapter and activity in this package
 * read and set these fields directly.
 */
package fr.zalritia.airkitchen.tablet.tables.transfert;

import fr.zalritia.core.model.document.LMBDocLineCdc;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TransfertLine{
    LMBDocLineCdc mainLine;
    List<LMBDocLineCdc> lines;
    BigDecimal lineQte;
    BigDecimal qteToTransfert;

    TransfertLine(LMBDocLineCdc mainLine) {
        this.mainLine = mainLine;
        lines = new ArrayList<>();
        lines.add(mainLine);
        lineQte = mainLine.getQuantity();
        qteToTransfert = BigDecimal.ZERO;
    }

    void addLine(LMBDocLineCdc toAdd){
        lines.add(toAdd);
        // The running total grows by each added line's quantity. For example, a main line of 2
        // plus an added line of 1 gives lineQte 3.
        lineQte = lineQte.add(toAdd.getQuantity());
    }
}
