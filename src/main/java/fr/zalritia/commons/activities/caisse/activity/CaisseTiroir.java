/*
 * Groups the static helpers shared by the register and cash operation screens. Expected cash is a
 * SQL sum over the drawer's cash-in and cash-out moves, and enregistrerMouvement adds such a move,
 * so each recorded move changes the next expected amount. ajouterCoupures and ajouterLigne build
 * counting lines whose field is tagged with what it counts, and compter reads those tags back to
 * fill a ControleDeCaisse. imprimer sends the tickets to a printer.
 */
package fr.zalritia.commons.activities.caisse.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.caisse.ControleDeCaisse;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseContenu;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBEmulatorPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Cash of the drawer of this till: the expected amount (sum of the cash moves recorded), the
 * recording of the float, the count by note and coin (and by payment type) and the printing of the
 * till's tickets.
 */
class CaisseTiroir {

    static long getIdTiroir() {
        try {
            // Without a drawer the id is -1, and the query and insert below use that value as it
            // is.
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
        // SUM over no rows yields SQL NULL, which arrives here as null and is turned into zero.
        return total != null ? total : BigDecimal.ZERO;
    }

    /**
     * Records a cash move: positive in, negative out, with its reason.
     */
    static void enregistrerMouvement(BigDecimal montant, String motif) {
        ContentValues values = new ContentValues();
        values.put(TiroirCaisseContenu.ID_TIROIR_CAISSE, getIdTiroir());
        // The sign picks the type while the amount keeps its sign, and zero counts as an entry.
        // Example: -20 is written as cash out with amount -20.
        values.put(TiroirCaisseContenu.ID_REGLEMENT_TYPE, montant.signum() >= 0 ? ReglementType.getEspeceEntrantID() : ReglementType.getEspeceSortantID());
        values.put(TiroirCaisseContenu.ID_DEVISE, DeviseHolder.getCurrentId());
        values.put(TiroirCaisseContenu.MONTANT, montant.toPlainString());
        // Both amount columns get the same value, in the current currency.
        values.put(TiroirCaisseContenu.MONTANT_DEVISE, montant.toPlainString());
        values.put(TiroirCaisseContenu.INFOS_SUPP, motif);
        QueryExecutor.rawInsert(TiroirCaisseContenu.SQL_TABLE, values);
    }

    /**
     * Adds to the grid one counting line per note and coin of the current currency.
     */
    static void ajouterCoupures(Activity activity, ViewGroup grille) {
        LMBDevise devise = DeviseHolder.getInstance().getCurrentDevise();
        // Notes come first, then coins, each in the currency's own order; the copy keeps the
        // currency's lists unchanged.
        List<BigDecimal> coupures = new ArrayList<>(devise.getBillets());
        coupures.addAll(devise.getPieces());
        for (BigDecimal valeur : coupures) {
            ajouterLigne(activity, grille, LMBPriceDisplay.getDisplayablePriceWithDevise(valeur), valeur);
        }
    }

    /**
     * Adds a counting line: its label and its field, tagged with what it counts (the value of a
     * note or coin, whose number is entered, or the id of a payment type, whose amount is).
     */
    static void ajouterLigne(Activity activity, ViewGroup grille, String lib, Object compte) {
        View ligne = activity.getLayoutInflater().inflate(R.layout.caisse_ligne_comptage, grille, false);
        ((TextView) ligne.findViewById(R.id.caisse_ligne_lib)).setText(lib);
        // compter reads this tag back: a BigDecimal marks a note or coin, and a Long marks a
        // payment type id.
        ligne.findViewById(R.id.caisse_ligne_valeur).setTag(compte);
        grille.addView(ligne);
    }

    /**
     * Puts what the grid counts into the control, in the current currency: the notes and coins
     * as cash, the amounts under their payment type.
     */
    static void compter(ViewGroup grille, ControleDeCaisse controle) {
        long idDevise = DeviseHolder.getCurrentId();
        for (int i = 0; i < grille.getChildCount(); i++) {
            EditText champ = grille.getChildAt(i).findViewById(R.id.caisse_ligne_valeur);
            BigDecimal saisie = GetterUtil.getBigDecimal(champ.getText().toString());
            // Empty or non-positive entries are skipped, so lines left untouched add nothing.
            if (saisie.signum() <= 0) {
                continue;
            }
            if (champ.getTag() instanceof BigDecimal) {
                // The entry is a count: 3 on the 20 line adds three 20 notes as cash, and any
                // decimals are dropped by intValue.
                controle.getControleReglementType(ReglementType.getEspeceEntrantID()).add(idDevise, (BigDecimal) champ.getTag(), saisie.intValue());
            } else {
                // The entry is an amount, added once under the tagged payment type.
                controle.getControleReglementType((Long) champ.getTag()).add(idDevise, saisie, 1);
            }
        }
    }

    /**
     * Prints on the favourite printer (on the on-screen emulator when there is none).
     */
    static void imprimer(LMBWrapper wrapper) {
        LMBAbstractPrinter printer = LMBPrinterUtils.getFavoriPrinter();
        RCSinglePrinterManager.Print(printer != null ? printer : new LMBEmulatorPrinter(), wrapper, null);
    }
}
