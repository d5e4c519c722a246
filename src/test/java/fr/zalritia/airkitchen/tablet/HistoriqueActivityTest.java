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

import static fr.zalritia.airkitchen.DemoProfile.id;
import static fr.zalritia.airkitchen.DemoProfile.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 35: a validated sale of today shows in the history; a tapped line shows its actions and its duplicate print; a period before today or an unknown reference empties the list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class HistoriqueActivityTest {

    @After
    public void tearDown() throws Exception {
        DemoProfile.forget();
    }

    @Test
    public void todaysSaleListedFilteredAndActionsShown() throws Exception {
        DemoProfile.login("restaurante", "Carmen", "1234");
        AKVente vente = new AKVente();
        for (String idArticle : QueryExecutor.rawSelectValues("SELECT id_article FROM articles ORDER BY id_article LIMIT 2")) {
            vente.addDocLineStdImpl(UIFront.getById(AKArticle.class, Long.parseLong(idArticle)), BigDecimal.ONE, null);
        }
        vente.validate();
        vente.doSaveOrUpdate();

        Activity histo = Robolectric.buildActivity(HistoriqueActivity.class).setup().get();
        settle(500);
        ListView liste = histo.findViewById(id("histo_liste"));
        assertEquals(1, liste.getAdapter().getCount());

        liste.performItemClick(null, 0, 0);
        settle(100);
        View line = liste.getAdapter().getView(0, null, liste);
        assertEquals(View.VISIBLE, line.findViewById(id("histo_line_actions")).getVisibility());
        line.findViewById(id("print_tickets")).performClick();
        settle(100);
        AlertDialog duplicata = ShadowAlertDialog.getLatestAlertDialog();
        String titre = ((android.widget.TextView) duplicata.findViewById(id("popup_print_ticket_title"))).getText().toString();
        assertTrue(titre, titre.contains(vente.getCodeBarreNumber()));
        duplicata.dismiss();

        EditText ref = histo.findViewById(id("histo_edt_ref"));
        ref.setText("ZZZ-inconnu");
        ref.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(500);
        assertEquals(0, liste.getAdapter().getCount());
        ref.setText("");
        // From yesterday the sale is still listed; up to yesterday it is not.
        pickYesterday(histo, "histo_txt_du");
        assertEquals(1, liste.getAdapter().getCount());
        pickYesterday(histo, "histo_txt_au");
        assertEquals(0, liste.getAdapter().getCount());
    }

    private static void pickYesterday(Activity histo, String field) throws InterruptedException {
        histo.findViewById(id(field)).performClick();
        Calendar hier = Calendar.getInstance();
        hier.add(Calendar.DATE, -1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(hier.get(Calendar.YEAR), hier.get(Calendar.MONTH), hier.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(500);
    }
}
