/*
 * Exercises the sales history under Robolectric: a two-article sale is built, validated and saved
 * through the model classes, a network printer is made favourite, and the history screen is opened
 * directly. The test expands the sale's line, prints from its popup twice and reads the printer's
 * TicketRun file, then filters the list by reference and, through pickYesterday, by date.
 */
package fr.zalritia.airkitchen.tablet;

import fr.zalritia.airkitchen.DemoProfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.Calendar;

import fr.zalritia.airkitchen.tablet.historique.HistoriqueActivity;
import fr.zalritia.airkitchencore.modele.article.AKArticle;
import fr.zalritia.airkitchencore.modele.vente.AKVente;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.printer.TicketRun;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBEpsonPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

import static fr.zalritia.airkitchen.DemoProfile.id;
import static fr.zalritia.airkitchen.DemoProfile.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A validated sale of today shows in the history; a tapped line shows its actions and reprints the sale as a duplicate; its barcode finds it; a period before today or an unknown reference empties the list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class HistoriqueActivityTest {

    @After
    public void tearDown() throws Exception {
        LMBPrinterUtils.setFavori("");
        // The NF525 traces of the prints live in a folder that outlives the test's database.
        java.io.File[] traces = new java.io.File(ModelNF.NF_PATH_ENCOURS).listFiles();
        // listFiles gives null when the folder is missing or unreadable, hence the guard before
        // indexing.
        for (int i = 0; traces != null && i < traces.length; i++) traces[i].delete();
        DemoProfile.forget();
    }

    @Test
    public void todaysSaleListedFilteredAndActionsShown() throws Exception {
        DemoProfile.login("restaurante", "Carmen", "1234");
        AKVente vente = new AKVente();
        // The first two articles by id, one of each; rawSelectValues yields the ids as text, hence
        // the parse.
        for (String idArticle : QueryExecutor.rawSelectValues("SELECT id_article FROM articles ORDER BY id_article LIMIT 2")) {
            vente.addDocLineStdImpl(UIFront.getById(AKArticle.class, Long.parseLong(idArticle)), BigDecimal.ONE, null);
        }
        vente.validate();
        vente.doSaveOrUpdate();

        LMBEpsonPrinter printer = new LMBEpsonPrinter(LMBAbstractPrinter.CONNEXION_TYPE.NETWORK, "TM-m30", "127.0.0.1", null);
        printer.saveDevice();
        LMBPrinterUtils.setFavori(printer);
        Activity histo = Robolectric.buildActivity(HistoriqueActivity.class).setup().get();
        settle(500);
        ListView liste = histo.findViewById(id("histo_liste"));
        assertEquals(1, liste.getAdapter().getCount());

        liste.performItemClick(null, 0, 0);
        settle(100);
        // A fresh view from the adapter is read, so the expanded actions must be kept in the
        // adapter's state, not only in the clicked view.
        View line = liste.getAdapter().getView(0, null, liste);
        assertEquals(View.VISIBLE, line.findViewById(id("histo_line_actions")).getVisibility());
        line.findViewById(id("print_tickets")).performClick();
        settle(100);
        AlertDialog duplicata = ShadowAlertDialog.getLatestAlertDialog();
        String titre = ((android.widget.TextView) duplicata.findViewById(id("popup_print_ticket_title"))).getText().toString();
        assertTrue(titre, titre.contains(vente.getCodeBarreNumber()));
        // The sale itself is offered, ticked; printed once already (as checkout does), it is reprinted as a duplicate on the favourite printer.
        assertEquals(1, ((ListView) duplicata.findViewById(id("print_doc_list"))).getAdapter().getCount());
        String printed = "";
        // The first pass stands for the print made at checkout, the second is the duplicate; only
        // the second pass's output is kept in printed.
        for (int copy = 0; copy < 2; copy++) {
            if (copy > 0) {
                line.findViewById(id("print_tickets")).performClick();
                settle(100);
                duplicata = ShadowAlertDialog.getLatestAlertDialog();
            }
            // The file grows across prints, so each pass reads only what is written after its
            // starting length.
            int before = TicketRun.output("epson_printer.txt").length();
            printed = "";
            duplicata.findViewById(id("validate")).performClick();
            // Waits up to 30 × 100 ms for the paper cut that ends the ticket.
            for (int i = 0; i < 30 && !printed.contains("[CUT]"); i++) {
                settle(100);
                printed = TicketRun.output("epson_printer.txt").substring(before);
            }
        }
        assertTrue(printed, printed.contains("Duplicata") && printed.contains(vente.getCodeBarreNumber()));
        duplicata.dismiss();

        EditText ref = histo.findViewById(id("histo_edt_ref"));
        // Searched by its barcode, whole or its number's end, the sale is listed.
        for (String search : new String[]{vente.getCodeBarre(), "00000001"}) {
            ref.setText(search);
            ref.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            settle(500);
            assertEquals(search, 1, liste.getAdapter().getCount());
        }
        ref.setText("ZZZ-inconnu");
        ref.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(500);
        assertEquals(0, liste.getAdapter().getCount());
        // Cleared so the date filters below are not narrowed by the unknown reference as well.
        ref.setText("");
        // From yesterday the sale is still listed; up to yesterday it is not.
        pickYesterday(histo, "histo_txt_du");
        assertEquals(1, liste.getAdapter().getCount());
        // The start stays at yesterday, so the period is yesterday alone and today's sale drops
        // out.
        pickYesterday(histo, "histo_txt_au");
        assertEquals(0, liste.getAdapter().getCount());
    }

    private static void pickYesterday(Activity histo, String field) throws InterruptedException {
        histo.findViewById(id(field)).performClick();
        Calendar hier = Calendar.getInstance();
        // Calendar.add rolls over months and years, so on the first of a month this gives the last
        // day of the previous one.
        hier.add(Calendar.DATE, -1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from 0, as updateDate expects, so the month is passed unchanged.
        picker.updateDate(hier.get(Calendar.YEAR), hier.get(Calendar.MONTH), hier.get(Calendar.DAY_OF_MONTH));
        // Confirming the picker applies the date; settle lets the list reload before the caller
        // reads it.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(500);
    }
}
