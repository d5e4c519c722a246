/*
 * Walks the order-details popup from the order board: it fills the client fields, chooses days
 * through the popup's DatePickerDialog and validates. Robolectric does not deliver activity
 * results on its own, so the popup's result is passed back to the board by hand. The sale screen
 * that follows holds the new order in DocHolder, and the checks read the stored row and its caracs
 * by SQL.
 */
package fr.zalritia.airkitchen.tablet.commandes;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.vente.VenteActivity;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;

import static fr.zalritia.airkitchen.DemoProfile.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class PopupCommandeEditionTest {

    @After
    public void tearDown() throws Exception {
        DocHolder.getInstance().clearCurrentDoc();
        forget();
    }

    /** Picks the day `days` from today in the popup's date picker. */
    private static void pickDay(Activity popup, int days) throws InterruptedException {
        popup.findViewById(id("commande_select_date")).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        // The click is expected to have shown the picker, which is taken as the latest dialog.
        // updateDate takes Calendar's 0-based month, as DatePicker does. Calendar.add rolls over
        // months, so -1 on the 1st gives the previous month's last day.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button hands the date to the popup, and settle lets it apply.
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        settle(100);
    }

    /** "nouvelle commande" on the order board (opened by its intent: no licence) asks the order's details; a past day is refused, a later one opens the sale screen on the new delivery order, stored with its details and caracs. */
    @Test
    public void newOrderDetailsRefuseThePastThenOpenTheSale() throws Exception {
        login("restaurante", "Carmen", "1234");
        Activity board = Robolectric.buildActivity(CommandeActivity.class).setup().get();
        settle(200);
        board.findViewById(id("commande_create_new")).performClick();
        settle(500);
        Activity popup = next(board);
        assertTrue(popup instanceof PopupCommandeEdition);
        ((EditText) popup.findViewById(id("commande_popup_client_name"))).setText("Ana");
        ((EditText) popup.findViewById(id("commande_popup_client_adresse"))).setText("Calle Mayor 1");
        pickDay(popup, -1);
        popup.findViewById(id("commande_popup_validate")).performClick();
        // A past day leaves the popup open, with the date_in_the_past toast as its only feedback.
        assertEquals(popup.getString(R.string.date_in_the_past), ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isFinishing());

        pickDay(popup, 1);
        popup.findViewById(id("commande_popup_validate")).performClick();
        assertTrue(popup.isFinishing());
        // Only the result code is passed back; the data intent is null.
        shadowOf(board).receiveResult(popup.getIntent(), shadowOf(popup).getResultCode(), null);
        Activity vente = next(board);
        assertTrue(vente instanceof VenteActivity);
        // The new order is the DocHolder current document, and it is of delivery type.
        AKCommande commande = (AKCommande) DocHolder.getInstance().getCurrentDoc();
        assertTrue(commande.isALivrer());

        tap(vente, "Entrantes");
        tap(vente, "Gazpacho");
        // The id is read once an article is in the sale, and the row it names is checked below.
        long id = DocHolder.getInstance().getCurrentId();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // SQLite's || joins the two columns, giving "Ana|Calle Mayor 1".
        assertEquals("Ana|Calle Mayor 1", QueryExecutor.rawSelectValue("SELECT nom_client || '|' || livraison_adresse FROM commandes WHERE id_commande = " + id));
        // substr keeps the first ten characters, the yyyy-MM-dd part, whatever time follows them.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()),
                QueryExecutor.rawSelectValue("SELECT substr(date_livraison, 1, 10) FROM commandes WHERE id_commande = " + id));
        // The ak_nombre_couverts carac of the new order holds "1".
        assertEquals("1", QueryExecutor.rawSelectValue("SELECT valeur FROM commandes_caracs cc JOIN caracs c ON c.id_carac = cc.id_carac WHERE c.ref_carac = 'ak_nombre_couverts' AND id_commande = " + id));
        // No carac row may be stored against an order key of zero or below.
        assertEquals("0", QueryExecutor.rawSelectValue("SELECT count(*) FROM commandes_caracs WHERE id_commande <= 0"));
    }
}
