/*
 * Checks the client credit-note list under Robolectric: each test logs into the demo profile,
 * writes clients, ventes and clients_avoirs rows straight through QueryExecutor, then opens the
 * list from the drawer and reads its adapter and total. The first test checks that a used note is
 * left out of both the list and the balance; the second that one client's two notes each give
 * exactly one line.
 */
package fr.zalritia.airkitchen.tablet;

import android.app.Activity;
import android.content.ContentValues;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.zalritia.airkitchen.DemoProfile;
import fr.zalritia.core.database.QueryExecutor;

import static fr.zalritia.airkitchen.DemoProfile.id;
import static fr.zalritia.airkitchen.DemoProfile.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The drawer's "Créances clients" lists a client's available credit note and the total balance. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class AKCreanceClientActivityTest {

    @After
    public void tearDown() throws Exception {
        DemoProfile.forget();
    }

    @Test
    public void creditNoteListedWithBalance() throws Exception {
        Activity home = DemoProfile.login("restaurante", "Carmen", "1234");
        // A client refunded 15 by a credit note on a return, and a used credit note that no longer counts.
        ContentValues v = new ContentValues();
        v.put("nom", "Ana Pérez");
        v.put("nom_complet", "Ana Pérez");
        long client = QueryExecutor.rawInsert("clients", v);
        v = new ContentValues();
        v.put("id_client", client);
        v.put("nom_client", "Ana Pérez");
        // A negative total is how the return is recorded; the credit note below carries the same
        // -15.
        v.put("montant_ttc", -15);
        QueryExecutor.rawInsert("ventes", v);
        v = new ContentValues();
        v.put("id_client", client);
        v.put("code_avoir", "AV-0001");
        v.put("montant", -15);
        v.put("date_creation", "2026-01-10 12:00:00");
        QueryExecutor.rawInsert("clients_avoirs", v);
        // The same values are reused, so this second note shares client, amount and creation time
        // and differs only by its code and a use time, which must keep it out.
        v.put("code_avoir", "AV-0000");
        v.put("date_utilisation", "2026-01-11 12:00:00");
        QueryExecutor.rawInsert("clients_avoirs", v);

        Activity creances = DemoProfile.menu(home, "menu_creance_client");
        ListView list = creances.findViewById(id("creance_client_list"));
        assertEquals(1, list.getAdapter().getCount());
        TextView code = list.getAdapter().getView(0, null, list).findViewById(id("creance_client_line_code_barre"));
        assertEquals("AV-0001", code.getText().toString());
        String total = ((TextView) creances.findViewById(id("solde_total"))).getText().toString();
        // The balance contains -15 alone, so the used note's -15 is not added to it, which would
        // give -30.
        assertTrue(total, total.contains("-15"));
    }

    /** A client refunded twice by credit notes has each of the two notes listed once. */
    @Test
    public void twoCreditNotesOfOneClientListedOnceEach() throws Exception {
        Activity home = DemoProfile.login("restaurante", "Carmen", "1234");
        ContentValues v = new ContentValues();
        v.put("nom", "Ana Pérez");
        v.put("nom_complet", "Ana Pérez");
        long client = QueryExecutor.rawInsert("clients", v);
        // Two refunds of -15 and -8, each with its own sale and a note coded "AV-15" and "AV-8".
        for (int montant : new int[]{-15, -8}) {
            v = new ContentValues();
            v.put("id_client", client);
            v.put("nom_client", "Ana Pérez");
            v.put("montant_ttc", montant);
            QueryExecutor.rawInsert("ventes", v);
            v = new ContentValues();
            v.put("id_client", client);
            v.put("code_avoir", "AV" + montant);
            v.put("montant", montant);
            v.put("date_creation", "2026-01-10 12:00:00");
            QueryExecutor.rawInsert("clients_avoirs", v);
        }

        Activity creances = DemoProfile.menu(home, "menu_creance_client");
        ListView list = creances.findViewById(id("creance_client_list"));
        // Two lines for two notes: a note repeated once per sale of the same client would give
        // four.
        assertEquals(2, list.getAdapter().getCount());
    }
}
