/*
 * Checks the cash movements of an open register. AKCaisseActivity first opens the register, with
 * two 50 € notes counted, which makes 100 € the expected cash. AKEtatCaisseActivity then records a
 * withdrawal and a deposit, both counted by note. count() types a number next to a note's label;
 * printed() polls the Epson printer output until the wanted number of tickets is out. tearDown
 * clears the favourite printer before calling forget(), so the printer registered here does not
 * stay in use for the next test.
 */
package fr.zalritia.airkitchen.tablet.caisse;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.zalritia.airkitchen.DemoProfile;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.printer.TicketRun;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBEpsonPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

import static fr.zalritia.airkitchen.DemoProfile.id;
import static fr.zalritia.airkitchen.DemoProfile.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** On an open register, a withdrawal and a deposit counted by note each change the expected cash and print their movement ticket; nothing counted is refused (screens opened by intent: the licence hides their drawer entry). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class AKEtatCaisseActivityTest {

    @After
    public void tearDown() throws Exception {
        // Clears the favourite printer that the test registered.
        LMBPrinterUtils.setFavori("");
        DemoProfile.forget();
    }

    /** Types the number counted on the counting line with the given label. */
    private static void count(Activity screen, String lib, String value) {
        // The counting line is the parent of the view that shows the note's label; its own value
        // field receives the count.
        View line = (View) DemoProfile.withText(screen.getWindow().getDecorView(), lib).getParent();
        ((EditText) line.findViewById(id("caisse_ligne_valeur"))).setText(value);
    }

    /** The tickets printed so far, once the given number of them is out. */
    private static String printed(int tickets) throws Exception {
        String printed = "";
        // Each ticket ends with "[CUT]", and the -1 limit keeps the trailing empty piece, so n
        // cuts give n+1 parts: printed(2) polls until three parts, that is two tickets, or until
        // 50 rounds of 100 ms have run.
        for (int i = 0; i < 50 && printed.split("\\[CUT\\]", -1).length <= tickets; i++) {
            settle(100);
            printed = TicketRun.output("epson_printer.txt");
        }
        // Runs of spaces become one space, so checks such as "1 x 20,00 € 20,00 €" do not depend
        // on the column padding.
        return printed.replaceAll(" +", " ");
    }

    @Test
    public void withdrawalAndDepositPrintTheirTicket() throws Exception {
        DemoProfile.login("restaurante", "Carmen", "1234");
        // A network printer at the loopback address, saved and made the favourite, so the tickets
        // below go to the "epson_printer.txt" output.
        LMBEpsonPrinter printer = new LMBEpsonPrinter(LMBAbstractPrinter.CONNEXION_TYPE.NETWORK, "TM-m30", "127.0.0.1", null);
        printer.saveDevice();
        LMBPrinterUtils.setFavori(printer);
        // The terminal is marked closed before the register screen opens; two 50 € notes are
        // counted there to give the 100 € expected cash.
        TerminalCaisseHolder.getInstance().setTerminalOpen(false);
        Activity caisse = Robolectric.buildActivity(AKCaisseActivity.class).setup().get();
        count(caisse, "50,00 €", "2");
        caisse.findViewById(id("caisse_btn_valider")).performClick();
        settle(200);

        Activity etat = Robolectric.buildActivity(AKEtatCaisseActivity.class).setup().get();
        settle(200);
        TextView theorique = etat.findViewById(id("operation_caisse_theorique"));
        assertTrue(theorique.getText().toString(), theorique.getText().toString().contains("100,00"));
        String rows = "SELECT count(*) FROM tiroir_caisses_contenu";
        String before = QueryExecutor.rawSelectValue(rows);

        // Nothing counted: refused.
        ((RadioButton) etat.findViewById(id("operation_caisse_prelevement"))).setChecked(true);
        etat.findViewById(id("operation_caisse_valider")).performClick();
        settle(100);
        // With the withdrawal chosen and nothing counted, validating adds no row to the drawer
        // contents.
        assertEquals(before, QueryExecutor.rawSelectValue(rows));

        // A withdrawal of 1 x 20 and 2 x 5 for the bank.
        count(etat, "20,00 €", "1");
        count(etat, "5,00 €", "2");
        ((EditText) etat.findViewById(id("operation_caisse_motif"))).setText("banco");
        etat.findViewById(id("operation_caisse_valider")).performClick();
        settle(200);
        assertTrue(theorique.getText().toString(), theorique.getText().toString().contains("70,00"));
        // The withdrawal is 1 x 20 + 2 x 5 = 30, so the expected cash drops from 100 to 70; the
        // last row stores -30, and ".0" is removed to tolerate a decimal form of the number.
        assertEquals("-30", QueryExecutor.rawSelectValue("SELECT montant FROM tiroir_caisses_contenu ORDER BY rowid DESC LIMIT 1").replace(".0", ""));
        assertEquals("banco", QueryExecutor.rawSelectValue("SELECT commentaire FROM tiroir_caisses_prelevements"));
        // Waits for a second ticket; the checks search all the output printed so far.
        String ticket = printed(2);
        assertTrue(ticket, ticket.contains("Détail prélevé") && ticket.contains("1 x 20,00 € 20,00 €") && ticket.contains("2 x 5,00 € 10,00 €"));
        assertTrue(ticket, ticket.contains("Total prélèvements 30,00 €") && ticket.contains("Nouveau montant caisse 70,00 €"));

        // A deposit of 1 x 10.
        ((RadioButton) etat.findViewById(id("operation_caisse_apport"))).setChecked(true);
        count(etat, "10,00 €", "1");
        etat.findViewById(id("operation_caisse_valider")).performClick();
        settle(200);
        // A deposit of 1 x 10 raises the expected cash from 70 to 80.
        assertTrue(theorique.getText().toString(), theorique.getText().toString().contains("80,00"));
        // Waits for a third ticket, the deposit's, with its own total and the new amount.
        ticket = printed(3);
        assertTrue(ticket, ticket.contains("Total apports 10,00 €") && ticket.contains("Nouveau montant caisse 80,00 €"));
    }
}
