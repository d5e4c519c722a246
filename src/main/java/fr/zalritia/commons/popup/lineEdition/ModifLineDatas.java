/*
 * Wraps lines of the current document that are edited as one row, and treats the first line as the
 * main line. Callers pass the row between screens as an array of line ids in a Bundle, and
 * fromBundle turns it back into lines by looking them up in the current document. Setters for
 * price, comment, price list and preparation order apply to every line, while a quantity change
 * only adjusts the main line. Nothing is written until save updates the prices and saves the
 * current document.
 */
package fr.zalritia.commons.popup.lineEdition;

import android.os.Bundle;

import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBDocLineCdc;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The lines of the current document edited together by a line-edit screen (the basket groups
 * identical lines into one row); the first one is the main line.
 */
public class ModifLineDatas {

    /**
     * Bundle key shared by getDataBundle and fromBundle; both sides must use it.
     */
    public static final String EXTRA_IDS_LINES = "modif_line_ids";

    public final List<LMBDocLineStandard> lines;
    public final LMBDocLineStandard mainLine;

    /**
     * The list must hold at least one line, because get(0) fails on an empty list. fromBundle
     * returns null instead of building an empty instance.
     */
    public ModifLineDatas(List<LMBDocLineStandard> lines) {
        this.lines = lines;
        this.mainLine = lines.get(0);
    }

    /**
     * Only the ids travel, so the receiving screen must see the same current document to find the
     * lines again.
     */
    public static Bundle getDataBundle(List<LMBDocLineStandard> lines) {
        long[] ids = new long[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            ids[i] = lines.get(i).getKeyValue();
        }
        Bundle bundle = new Bundle();
        bundle.putLongArray(EXTRA_IDS_LINES, ids);
        return bundle;
    }

    /**
     * Null when the bundle names no line of the current document.
     */
    public static ModifLineDatas fromBundle(Bundle bundle) {
        LMDocument doc = DocHolder.getInstance().getCurrentDoc();
        // A missing bundle, no current document, or no id array all give null, and callers treat
        // null as nothing to edit.
        if (bundle == null || doc == null || bundle.getLongArray(EXTRA_IDS_LINES) == null) {
            return null;
        }
        List<LMBDocLineStandard> lines = new ArrayList<>();
        for (long id : bundle.getLongArray(EXTRA_IDS_LINES)) {
            Object line = doc.getDocLineByID(id);
            // Ids that no longer match a line, or that match a non-standard line, are skipped, so
            // the result may hold fewer lines than ids were sent.
            if (line instanceof LMBDocLineStandard) {
                lines.add((LMBDocLineStandard) line);
            }
        }
        return lines.isEmpty() ? null : new ModifLineDatas(lines);
    }

    public boolean isMenu() {
        return mainLine.isMenu();
    }

    /**
     * Sums every line, for example lines with quantities 2, 1 and 1 give 4.
     */
    public BigDecimal getQuantity() {
        BigDecimal qte = BigDecimal.ZERO;
        for (LMBDocLineStandard line : lines) {
            qte = qte.add(line.getQuantity());
        }
        return qte;
    }

    /**
     * The new total quantity; the difference goes on the main line.
     */
    public void updateQuantity(BigDecimal qte) {
        // Only the main line changes. With quantities 2, 1 and 1 and a new total of 6, the other
        // lines add up to 4 − 2 = 2, so the main line is set to 6 − 2 = 4.
        BigDecimal autres = getQuantity().subtract(mainLine.getQuantity());
        DocHolder.getInstance().updateLineSettingQte(mainLine, qte.subtract(autres), null);
    }

    public void updatePu(BigDecimal puTtc) {
        for (LMBDocLineStandard line : lines) {
            line.setPuTtc(puTtc);
        }
    }

    public void updateComment(String comment) {
        for (LMBDocLineStandard line : lines) {
            line.setComment(comment);
        }
    }

    /**
     * Each line also gets its article's unit price for that price list, replacing any price typed
     * earlier.
     */
    public void updateTarif(long idTarif) {
        for (LMBDocLineStandard line : lines) {
            line.setIdTarif(idTarif);
            line.setPuTtc(line.getArticle().getPuTTC(idTarif));
        }
    }

    public void updateOrdrePreparation(int ordrePreparation) {
        for (LMBDocLineStandard line : lines) {
            // Only LMBDocLineCdc lines carry a preparation order; other lines are left unchanged.
            if (line instanceof LMBDocLineCdc) {
                ((LMBDocLineCdc) line).setOrdrePreparation(ordrePreparation);
            }
        }
    }

    /**
     * Saves the lines and recomputes the document's totals.
     */
    public void save() {
        // Works on the current document at call time, and updatePrices runs first so the saved
        // totals include the edited lines.
        LMDocument doc = DocHolder.getInstance().getCurrentDoc();
        doc.updatePrices();
        doc.doSaveOrUpdate();
    }
}
