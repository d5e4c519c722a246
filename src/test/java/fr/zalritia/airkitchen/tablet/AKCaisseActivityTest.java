package fr.zalritia.airkitchen.tablet;

import fr.zalritia.airkitchen.DemoProfile;

import android.app.Activity;
import android.app.AlertDialog;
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

/** Jobs 32, 34: open the cash register with a float, two cash sales, then close it with a counted gap that needs a reason; the closing prints the sales summary (the till is licensed: the test begins behind that check, opening its screen by intent). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class AKCaisseActivityTest {

    private static final String MOVES = "SELECT montant, infos_supp FROM tiroir_caisses_contenu ORDER BY rowid";

    @After
    public void tearDown() throws Exception {
        LMBPrinterUtils.setFavori("");
        DemoProfile.forget();
    }

    @Test
    public void openWithFloatThenCloseWithGapAndReason() throws Exception {
        DemoProfile.login("restaurante", "Carmen", "1234");
        TerminalCaisseHolder.getInstance().setTerminalOpen(false);
        Activity caisse = Robolectric.buildActivity(AKCaisseActivity.class).setup().get();
        settle(200);
        int movesBefore = QueryExecutor.rawSelect(MOVES).size();
        EditText compte = caisse.findViewById(id("caisse_edt_compte"));

        // Opening with a float of 100.
        compte.setText("100");
        caisse.findViewById(id("caisse_btn_valider")).performClick();
        settle(200);
        assertTrue(TerminalCaisseHolder.getInstance().isTerminalOpen());
        List<HashMap<String, Object>> moves = QueryExecutor.rawSelect(MOVES);
        assertEquals(movesBefore + 1, moves.size());
        assertEquals(0, new java.math.BigDecimal(String.valueOf(moves.get(moves.size() - 1).get("montant"))).compareTo(new java.math.BigDecimal("100")));

        // The summary counts what falls strictly between the opening and the closing, to the second.
        Thread.sleep(1100);
        // Two cash sales (19.50 and 15.00) enter the drawer: 134.50 expected.
        DemoProfile.cashSale("Entrecot a la brasa");
        DemoProfile.cashSale("Merluza a la romana");
        movesBefore += 2;

        Thread.sleep(1100);
        // The summary printed at closing goes to the favourite printer.
        LMBEpsonPrinter printer = new LMBEpsonPrinter(LMBAbstractPrinter.CONNEXION_TYPE.NETWORK, "TM-m30", "127.0.0.1", null);
        printer.saveDevice();
        LMBPrinterUtils.setFavori(printer);
        // Closing with 124.50 counted: the popup shows both amounts; the gap needs a reason, a blank one keeps the register open.
        compte.setText("124.50");
        caisse.findViewById(id("caisse_btn_valider")).performClick();
        settle(100);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        String question = ((TextView) popup.findViewById(id("popup_title"))).getText().toString();
        assertTrue(question, question.contains("134,50") && question.contains("124,50"));
        popup.findViewById(id("button")).performClick();
        settle(100);
        assertTrue(TerminalCaisseHolder.getInstance().isTerminalOpen());
        ((EditText) popup.findViewById(id("popup_input"))).setText("billete roto");
        popup.findViewById(id("button")).performClick();
        settle(200);
        assertFalse(TerminalCaisseHolder.getInstance().isTerminalOpen());
        moves = QueryExecutor.rawSelect(MOVES);
        assertEquals(movesBefore + 2, moves.size());
        HashMap<String, Object> gap = moves.get(moves.size() - 1);
        assertEquals(0, new java.math.BigDecimal(String.valueOf(gap.get("montant"))).compareTo(new java.math.BigDecimal("-10")));
        assertTrue(String.valueOf(gap.get("infos_supp")).contains("billete roto"));
        assertEquals(caisse.getString(caisse.getResources().getIdentifier("caisse_fermee", "string", caisse.getPackageName())),
                ((TextView) caisse.findViewById(id("caisse_txt_etat"))).getText().toString());
        String printed = "";
        for (int i = 0; i < 30 && !printed.contains("[CUT]"); i++) {
            settle(100);
            printed = TicketRun.output("epson_printer.txt");
        }
        // The summary printed at closing: the two sales by payment type, tax rate and category.
        printed = printed.replaceAll(" +", " ");
        assertTrue(printed, printed.contains("Efectivo(x 2) 34,50 €"));
        assertTrue(printed, printed.contains("Base TVA 10% 31,37 €") && printed.contains("Montant TVA 10% 3,13 €"));
        assertTrue(printed, printed.contains("Principales (2) 34,50 €"));
    }
}
