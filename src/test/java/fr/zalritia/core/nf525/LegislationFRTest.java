/*
 * Drives the demo app's screens under Robolectric and checks what fiscal mode writes. Helpers
 * imported from DemoProfile (newSale, tap, next, settle, id, forget) run the UI. payInCash records
 * two cash sales. The test then reads the CSV files under ModelNF.NF_PATH_ENCOURS to check the
 * signature chain and the grand total, and it reads the receipt through TicketRun.output. Last, it
 * reprints from HistoriqueActivity and checks the duplicate record. The ticket printer must be
 * saved before any payment, or there is no receipt to check.
 */
package fr.zalritia.core.nf525;

import android.app.Activity;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;

import fr.zalritia.airkitchen.tablet.historique.HistoriqueActivity;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureUtils;
import fr.zalritia.core.printer.TicketRun;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBEpsonPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.utils.FileUtils;

import static fr.zalritia.airkitchen.DemoProfile.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** With the legislation on, each paid and printed sale gets a signed record chained to the previous one and its signature on the receipt; a reprint is recorded and printed as a duplicate. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class LegislationFRTest {

    // The fiscal files are the app's, not the profile's: each test starts and leaves a fresh record.
    @Before
    @After
    public void freshRecord() throws Exception {
        // Deleting the folder before and after each test makes the row counts below absolute (3
        // ticket rows, 2 duplicate rows). Otherwise rows left by another test would shift them.
        FileUtils.removeFolderAndContent(ModelNF.NF_PATH_ENCOURS);
        forget();
    }

    /**
     * Taps the category, the article and the checkout button, then picks cash on the checkout
     * screen and validates on the cash screen.
     */
    private static void payInCash(Activity vente, String article) throws Exception {
        tap(vente, "Principales");
        tap(vente, article);
        tap(vente, "Encaisser");
        Activity enc = next(vente);
        tap(enc, "Efectivo");
        Activity cash = next(enc);
        cash.findViewById(id("btn_encaisser")).performClick();
        settle(300);
        ShadowActivity popup = shadowOf(cash);
        // Robolectric does not pass an activity result back by itself, so the cash screen's result
        // code and intent are handed to the checkout activity by hand.
        shadowOf(enc).receiveResult(cash.getIntent(), popup.getResultCode(), popup.getResultIntent());
        settle(1500);
    }

    /**
     * Reads one fiscal CSV from the in-progress folder, header line included.
     */
    private static List<String> lines(String file) throws Exception {
        return Files.readAllLines(new File(ModelNF.NF_PATH_ENCOURS, file).toPath());
    }

    private static String field(String line, int i) {
        // Fields are separated by ';' and quoted. The quotes are removed, and no field may hold a
        // ';' or the index shifts.
        return line.split(";")[i].replace("\"", "");
    }

    @Test
    public void paidSalesAreSignedAndChainedAndReprintIsADuplicate() throws Exception {
        Activity vente = newSale();
        // The ticket printer, as the printer settings save it: the first one is the favourite.
        LMBPrinterUtils.save(new LMBEpsonPrinter(LMBAbstractPrinter.CONNEXION_TYPE.NETWORK, "TM-m30", "127.0.0.1", null));
        payInCash(vente, "Entrecot a la brasa");
        payInCash(vente, "Merluza a la romana");

        List<String> tickets = lines("Ticket.csv");
        // A header plus one row for each of the two sales.
        assertEquals(3, tickets.size());
        String previous = tickets.get(1), last = tickets.get(2);
        // id;num_doc;montant_ttc;gdh;code_caisse;type_operation;signature, signed with the previous signature.
        String signed = String.join(",", field(last, 2), field(last, 3), field(last, 1), field(last, 0), field(last, 4)) + ",O," + field(previous, 6);
        assertTrue(SignatureUtils.verify(signed, field(last, 6)));
        // The same signature must fail once the amount is changed to 1.00, which shows that the
        // amount is part of what is signed.
        assertFalse(SignatureUtils.verify(signed.replace(field(last, 2), "1.00"), field(last, 6)));
        // Grand totals: the perpetual total grows by the last ticket's amount.
        List<String> totals = lines("Grand_Total_Ticket.csv");
        // Column 6 holds the perpetual total. The difference between its last two rows must equal
        // the last ticket's amount.
        assertEquals(new BigDecimal(field(last, 2)), new BigDecimal(field(totals.get(totals.size() - 1), 6))
                .subtract(new BigDecimal(field(totals.get(totals.size() - 2), 6))));
        // The printed receipt ends with the app's version and the signature line: till, seller, operator, lines, category,
        // certificate, the signature's characters 3, 7, 13 and 19, the key.
        String sig = field(last, 6), printed = TicketRun.output("epson_printer.txt");
        assertTrue(printed, printed.contains(vente.getString(fr.zalritia.airkitchen.R.string.appname) + " V."));
        assertTrue(printed, printed.contains("1.Vd_1.Op_1.1lg.B.0277." + sig.charAt(2) + sig.charAt(6) + sig.charAt(12) + sig.charAt(18)
                + "." + SignatureUtils.getShortFormattedPublicKey(8)));

        // Reprinted from the history, the printed ticket is a duplicate: recorded in Duplicata.csv.
        Activity histo = Robolectric.buildActivity(HistoriqueActivity.class).setup().get();
        settle(500);
        ListView liste = histo.findViewById(id("histo_liste"));
        liste.performItemClick(null, 0, 0);
        settle(100);
        liste.getAdapter().getView(0, null, liste).findViewById(id("print_tickets")).performClick();
        settle(100);
        // The printer's output length is noted before validating, so only what the reprint adds is
        // searched at the next check.
        int before = TicketRun.output("epson_printer.txt").length();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(id("validate")).performClick();
        settle(1500);
        assertTrue(TicketRun.output("epson_printer.txt").substring(before).contains("Duplicata n° 1."));
        List<String> dups = lines("Duplicata.csv");
        // A header plus a single reprint row.
        assertEquals(2, dups.size());
        // id;num_doc;nb_reimpression;...: the first reprint of the last sale.
        assertEquals("1", field(dups.get(1), 2));
    }
}
