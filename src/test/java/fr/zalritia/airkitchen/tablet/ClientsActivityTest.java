/*
 * Exercises the client directory opened from the drawer of the demo profile: creating a client
 * from the edit form, searching the list, and finding a client by loyalty number through the card
 * popup. Rows are written and read straight through QueryExecutor, and each search is text set
 * into the field followed by the search editor action and a settle. Clients inserted after the
 * screen is open are still expected in results, so the lists must come from the database at search
 * time.
 */
package fr.zalritia.airkitchen.tablet;

import fr.zalritia.airkitchen.DemoProfile;
import fr.zalritia.airkitchen.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import fr.zalritia.core.database.QueryExecutor;

import static fr.zalritia.airkitchen.DemoProfile.id;
import static fr.zalritia.airkitchen.DemoProfile.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A client created in the directory (drawer "Annuaire clients") is found by part of its name; a blank name is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class ClientsActivityTest {

    @After
    public void tearDown() throws Exception {
        DemoProfile.forget();
    }

    @Test
    public void createClientLandsInDatabaseAndBlankNameIsFlagged() throws Exception {
        Activity clients = DemoProfile.menu(DemoProfile.login("restaurante", "Carmen", "1234"), "annuaire_clients");
        // Kept and compared as a string, so no parsing is needed.
        String before = QueryExecutor.rawSelectValue("SELECT count(*) FROM clients");

        // A blank name is refused with a message and nothing is stored.
        clients.findViewById(id("annuaire_client_btn_valider")).performClick();
        settle(100);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert dialog is taken as the refusal, since no form field has been filled
        // yet.
        assertNotNull("blank name flagged", error);
        assertTrue(error.isShowing());
        assertEquals(before, QueryExecutor.rawSelectValue("SELECT count(*) FROM clients"));
        error.dismiss();

        ((EditText) clients.findViewById(id("client_edition_nom"))).setText("Ortega");
        ((EditText) clients.findViewById(id("client_edition_prenom"))).setText("Lucía");
        ((EditText) clients.findViewById(id("client_edition_tel"))).setText("912345678");
        clients.findViewById(id("annuaire_client_btn_valider")).performClick();
        settle(300);
        // Matched on the exact surname and expected once, so a duplicate stored by the click would
        // fail here.
        List<HashMap<String, Object>> rows = QueryExecutor.rawSelect("SELECT * FROM clients WHERE nom = 'Ortega'");
        assertEquals(1, rows.size());
        assertEquals("Lucía", rows.get(0).get("prenom"));

        // Found by part of its name; an unknown name lists nobody.
        EditText search = clients.findViewById(id("layout_recherche_edit_search"));
        ListView liste = clients.findViewById(id("annuaire_recherche_liste_clients"));
        // A piece from the middle of the surname, so the search must match inside names, not only
        // from their start.
        search.setText("rteg");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(300);
        assertEquals(1, liste.getAdapter().getCount());
        search.setText("Zzyx");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(300);
        assertEquals(0, liste.getAdapter().getCount());
    }

    /** Searches in a row in the directory each list exactly the clients that match. */
    @Test
    public void searchesInARowEachListTheirClients() throws Exception {
        Activity clients = DemoProfile.menu(DemoProfile.login("restaurante", "Carmen", "1234"), "annuaire_clients");
        // Each entry is surname, first name, upper-case unaccented surname and phone; both clients
        // share the first name.
        for (String[] c : new String[][]{{"Rodríguez", "Pablo", "RODRIGUEZ", "600111222"}, {"Sánchez", "Pablo", "SANCHEZ", "700222333"}}) {
            ContentValues client = new ContentValues();
            client.put("nom", c[0]);
            client.put("prenom", c[1]);
            client.put("nom_complet", c[1] + " " + c[0]);
            client.put("nom_complet_ascii", "PABLO " + c[2]);
            client.put("tel1", c[3]);
            client.put("actif", 1);
            client.put("type_contact", "particulier");
            QueryExecutor.rawInsert("clients", client);
        }
        EditText search = clients.findViewById(id("layout_recherche_edit_search"));
        ListView liste = clients.findViewById(id("annuaire_recherche_liste_clients"));
        String[] texts = {"rodr", "Rodríguez", "Pablo", "600111", "Ana"};
        // Lower-case start, accented full surname, the shared first name (2), a phone start, and
        // "Ana", which finds a single client of the demo data.
        int[] found = {1, 1, 2, 1, 1};
        for (int i = 0; i < texts.length; i++) {
            search.setText(texts[i]);
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            settle(300);
            // The search text is the assertion message, so a failure names the search that listed
            // the wrong count.
            assertEquals(texts[i], found[i], liste.getAdapter().getCount());
        }
    }

    /** A loyalty number typed in "Carte client" opens the card of the client whose loyalty account holds it. */
    @Test
    public void loyaltyNumberOpensTheClientCard() throws Exception {
        Activity clients = DemoProfile.menu(DemoProfile.login("restaurante", "Carmen", "1234"), "annuaire_clients");
        ContentValues compte = new ContentValues();
        // rawSelectValue returns the id as text, which is stored as is in the account row.
        compte.put("id_client", QueryExecutor.rawSelectValue("SELECT id_client FROM clients WHERE nom_complet = 'Ana Martínez'"));
        compte.put("numero_fidelite_programme", "4001");
        compte.put("actif", 1);
        QueryExecutor.rawInsert("fidelite_comptes", compte);
        // Opens the card popup whose barcode field takes the loyalty number.
        clients.findViewById(id("txt_client_carte_client")).performClick();
        settle(100);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) popup.findViewById(id("popup_card_input_barcode"))).setText("4001");
        popup.findViewById(id("popup_card_yes_button")).performClick();
        settle(500);
        TextView nom = clients.findViewById(id("client_txt_nom"));
        assertNotNull("a card opened", nom);
        // The card shows the surname in capitals before the first name.
        assertEquals("MARTÍNEZ Ana", nom.getText().toString());
    }

    /** A loyalty number no client holds, confirmed from the keyboard, says no client was found. */
    @Test
    public void unknownLoyaltyNumberSaysNoClientFound() throws Exception {
        Activity clients = DemoProfile.menu(DemoProfile.login("restaurante", "Carmen", "1234"), "annuaire_clients");
        clients.findViewById(id("txt_client_carte_client")).performClick();
        settle(100);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        EditText numero = popup.findViewById(id("popup_card_input_barcode"));
        numero.setText("4999");
        // Confirmed with the keyboard's Done action instead of the yes button the other test
        // clicks.
        numero.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle(500);
        // ShadowToast reads the last toast shown, compared with the string the es-rES
        // configuration resolves.
        assertEquals(clients.getString(R.string.aucun_client_trouve), ShadowToast.getTextOfLatestToast());
    }
}
