/*
 * Pairs a document line with the quantity the user may pick and the quantity picked so far, built
 * from the document's lines with a positive quantity.
 */
package fr.zalritia.core.objectTools;

import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * Ligne d'un document avec la quantité choisie (ticket cadeau...) et la quantité maximale.
 */
public class LineAndQtes {

    public LMBDocLineStandard docLine;
    public int maxQte;
    public int selectedQte;

    public LineAndQtes(LMBDocLineStandard docLine, int maxQte) {
        this.docLine = docLine;
        this.maxQte = maxQte;
        this.selectedQte = 0;
    }

    /** Lignes de quantité positive (les retours sont exclus), aucune quantité choisie. */
    public static List<LineAndQtes> getLinesByQtePositive(LMDocument<?> doc) {
        List<LineAndQtes> lines = new ArrayList<>();
        for (Object o : doc.getContentList()) {
            LMBDocLineStandard line = (LMBDocLineStandard) o;
            // Zero, negative and null quantities are left out. intValue drops decimals, so a
            // quantity of 2.5 gives a maximum of 2.
            if (line.getQuantity() != null && line.getQuantity().signum() > 0) {
                lines.add(new LineAndQtes(line, line.getQuantity().intValue()));
            }
        }
        return lines;
    }
}
