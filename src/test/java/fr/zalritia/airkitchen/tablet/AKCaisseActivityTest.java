/*
 * Runs a whole cash register session under Robolectric: the register is forced closed, a network
 * receipt printer with a customer display becomes favourite, and the register screen is opened
 * directly. Counting lines are filled through count(); validation first opens the register, and
 * later closes it through a popup that asks for the reason of a gap. Results are read back from
 * the drawer tables, from TerminalCaisseHolder's open state and from the text files TicketRun
 * writes for the display and the printer.
 */
package fr.zalritia.airkitchen.tablet;

import fr.zalritia.airkitchen.DemoProfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.List;

import fr.zalritia.airkitchen.tablet.caisse.AKCaisseActivity;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.printer.TicketRun;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBEpsonPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

import static fr.zalritia.airkitchen.DemoProfile.id;
import static fr.zalritia.airkitchen.DemoProfile.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Open the cash register with a float counted by note, two cash sales, then close it counting notes and coins with a gap that needs a reason; the closing stores the count, prints its report and the sales summary (the till is licensed: the test begins behind that check, opening its screen by intent). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class AKCaisseActivityTest {

    /**
     * Ordered by rowid so the last element of each result is the move inserted last.
     */
    private static final String MOVES = "SELECT montant, infos_supp FROM tiroir_caisses_contenu ORDER BY rowid";

    @After
    public void tearDown() throws Exception {
        // Resets the favourite printer the test chose, then drops the demo profile.
        LMBPrinterUtils.setFavori("");
        DemoProfile.forget();
    }

    /** Types the number (or amount) counted on the counting line with the given label. */
    static void count(Activity screen, String lib, String value) {
        // The label and its input share a parent, so the label's parent is the whole counting
        // line; the label must match the es-rES amount text exactly, as in "50,00 €".
        View line = (View) DemoProfile.withText(screen.getWindow().getDecorView(), lib).getParent();
        ((EditText) line.findViewById(id("caisse_ligne_valeur"))).setText(value);
    }

    @Test
    public void openWithFloatThenCloseWithCountGapAndReason() throws Exception {
        DemoProfile.login("restaurante", "Carmen", "1234");
        // Forced closed so the screen starts in opening mode and the first validation is an
        // opening.
        TerminalCaisseHolder.getInstance().setTerminalOpen(false);
        // The receipt printer with its customer display: the summary and the count report are printed on it.
        LMBEpsonPrinter printer = new LMBEpsonPrinter(LMBAbstractPrinter.CONNEXION_TYPE.NETWORK, "TM-m30", "127.0.0.1", null);
        printer.setAfficheur(true);
        printer.saveDevice();
        LMBPrinterUtils.setFavori(printer);
        Activity caisse = Robolectric.buildActivity(AKCaisseActivity.class).setup().get();
        settle(200);
        int movesBefore = QueryExecutor.rawSelect(MOVES).size();

        // Opening with a float of 2 notes of 50; the display shows its default message.
        count(caisse, "50,00 €", "2");
        caisse.findViewById(id("caisse_btn_valider")).performClick();
        settle(500);
        assertTrue(TerminalCaisseHolder.getInstance().isTerminalOpen());
        List<HashMap<String, Object>> moves = QueryExecutor.rawSelect(MOVES);
        assertEquals(movesBefore + 1, moves.size());
        // compareTo ignores scale, so 100, 100.0 and 100.00 all pass; the float is 2 × 50 = 100.
        assertEquals(0, new java.math.BigDecimal(String.valueOf(moves.get(moves.size() - 1).get("montant"))).compareTo(new java.math.BigDecimal("100")));
        String display = TicketRun.output("epson_linedisplay.txt");
        assertTrue(display, display.contains("Bienvenidos") && display.contains("Restaurante La Plaza"));

        // The summary counts what falls strictly between the opening and the closing, to the second.
        Thread.sleep(1100);
        // Two cash sales (19.50 and 15.00) enter the drawer: 134.50 expected.
        DemoProfile.cashSale("Entrecot a la brasa");
        DemoProfile.cashSale("Merluza a la romana");
        // movesBefore becomes baseline + 2 although three moves exist by now (float and two
        // sales); the closing check adds 2 more, the float and the gap move, for baseline + 4 in
        // all.
        movesBefore += 2;
        // Over a second again, so the closing falls in a later second than the sales.
        Thread.sleep(1100);

        // Closing with 124.50 counted (2 x 50, 1 x 20, 2 x 2, 1 x 0,50): the popup shows both amounts; the gap needs a reason, a blank one keeps the register open.
        count(caisse, "50,00 €", "2");
        count(caisse, "20,00 €", "1");
        count(caisse, "2,00 €", "2");
        // Counted 2 × 50 + 20 + 2 × 2 + 0,50 = 124,50 against 100 + 19,50 + 15,00 = 134,50
        // expected, a gap of -10.
        count(caisse, "0,50 €", "1");
        caisse.findViewById(id("caisse_btn_valider")).performClick();
        settle(100);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        String question = ((TextView) popup.findViewById(id("popup_title"))).getText().toString();
        assertTrue(question, question.contains("Efectivo") && question.contains("134,50") && question.contains("124,50"));
        popup.findViewById(id("button")).performClick();
        settle(100);
        assertTrue(TerminalCaisseHolder.getInstance().isTerminalOpen());
        ((EditText) popup.findViewById(id("popup_input"))).setText("billete roto");
        popup.findViewById(id("button")).performClick();
        // Closing finishes after the click, so the state is polled up to 30 times 100 ms instead
        // of read once.
        for (int i = 0; i < 30 && TerminalCaisseHolder.getInstance().isTerminalOpen(); i++) settle(100);
        assertFalse(TerminalCaisseHolder.getInstance().isTerminalOpen());
        // The count is stored with its notes and its reason, and its gap enters the drawer.
        HashMap<String, Object> controle = QueryExecutor.rawSelect("SELECT type_controle, detail_controle, infos_supp FROM tiroir_caisses_controles").get(0);
        assertEquals("fermeture", controle.get("type_controle"));
        assertTrue(String.valueOf(controle.get("infos_supp")).contains("billete roto"));
        moves = QueryExecutor.rawSelect(MOVES);
        assertEquals(movesBefore + 2, moves.size());
        // The newest move is the gap, counted minus expected: 124,50 - 134,50 = -10.
        assertEquals(0, new java.math.BigDecimal(String.valueOf(moves.get(moves.size() - 1).get("montant"))).compareTo(new java.math.BigDecimal("-10")));
        assertEquals(caisse.getString(caisse.getResources().getIdentifier("caisse_fermee", "string", caisse.getPackageName())),
                ((TextView) caisse.findViewById(id("caisse_txt_etat"))).getText().toString());
        String printed = "";
        // Split with limit -1 keeps trailing empty pieces, so a length of 3 means two [CUT] marks,
        // the count report and the summary; polling stops there or after 50 tries.
        for (int i = 0; i < 50 && printed.split("\\[CUT\\]", -1).length < 3; i++) {
            settle(100);
            printed = TicketRun.output("epson_printer.txt");
        }
        // Runs of spaces from column alignment are squeezed to one so lines can be matched as
        // plain text.
        printed = printed.replaceAll(" +", " ");
        // The count report: notes and coins, counted, expected and gap, and the reason.
        assertTrue(printed, printed.contains("RAPPORT DE CLÔTURE"));
        assertTrue(printed, printed.contains("50,00 EUR x 2 100,00 EUR") && printed.contains("0,50 EUR x 1 0,50 EUR"));
        assertTrue(printed, printed.contains("Total controle 124,50 EUR") && printed.contains("Total theorique 134,50 EUR"));
        assertTrue(printed, printed.contains("billete roto"));
        // The summary printed at closing: the two sales by payment type, tax rate and category.
        assertTrue(printed, printed.contains("Efectivo(x 2) 34,50 €"));
        // The figures match each sale's base rounded on its own and then summed: 19,50 / 1,10
        // gives 17,73 and 15,00 / 1,10 gives 13,64, so 31,37, with tax 1,77 + 1,36 = 3,13;
        // dividing 34,50 once would give 31,36.
        assertTrue(printed, printed.contains("Base TVA 10% 31,37 €") && printed.contains("Montant TVA 10% 3,13 €"));
        assertTrue(printed, printed.contains("Principales (2) 34,50 €"));
    }
}
