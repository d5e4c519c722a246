package fr.zalritia.commons.activities.caisse.activity;

import android.content.ContentValues;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseContenu;

import java.math.BigDecimal;

/**
 * Cash of the drawer of this till: the expected amount (sum of the cash moves recorded) and the
 * recording of a cash move (float, withdrawal, deposit, gap at closing).
 */
class CaisseTiroir {

    static long getIdTiroir() {
        try {
            return TerminalCaisseHolder.getInstance().getTiroirId();
        } catch (TerminalCaisseHolder.NoTiroirCaisseException e) {
            return -1;
        }
    }

    /**
     * Expected cash in the drawer, in the current currency.
     */
    static BigDecimal getEspecesTheoriques() {
        BigDecimal total = QueryExecutor.rawSelectBigDecimal("SELECT SUM(" + TiroirCaisseContenu.MONTANT + ") FROM " + TiroirCaisseContenu.SQL_TABLE
                + " WHERE " + TiroirCaisseContenu.ID_TIROIR_CAISSE + " = " + getIdTiroir()
                + " AND " + TiroirCaisseContenu.ID_REGLEMENT_TYPE + " IN (" + ReglementType.getEspeceEntrantID() + ", " + ReglementType.getEspeceSortantID() + ")");
        return total != null ? total : BigDecimal.ZERO;
    }

    /**
     * Records a cash move: positive in, negative out, with its reason.
     */
    static void enregistrerMouvement(BigDecimal montant, String motif) {
        ContentValues values = new ContentValues();
        values.put(TiroirCaisseContenu.ID_TIROIR_CAISSE, getIdTiroir());
        values.put(TiroirCaisseContenu.ID_REGLEMENT_TYPE, montant.signum() >= 0 ? ReglementType.getEspeceEntrantID() : ReglementType.getEspeceSortantID());
        values.put(TiroirCaisseContenu.ID_DEVISE, DeviseHolder.getCurrentId());
        values.put(TiroirCaisseContenu.MONTANT, montant.toPlainString());
        values.put(TiroirCaisseContenu.MONTANT_DEVISE, montant.toPlainString());
        values.put(TiroirCaisseContenu.INFOS_SUPP, motif);
        QueryExecutor.rawInsert(TiroirCaisseContenu.SQL_TABLE, values);
    }
}
