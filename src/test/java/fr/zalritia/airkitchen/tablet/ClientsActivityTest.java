package fr.zalritia.airkitchen.tablet;

import fr.zalritia.airkitchen.DemoProfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.List;

import fr.zalritia.airkitchen.tablet.annuaire.ClientsActivity;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.VendeurHolder;

import static fr.zalritia.airkitchen.DemoProfile.id;
import static fr.zalritia.airkitchen.DemoProfile.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 40: create a client in the directory. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class ClientsActivityTest {

    @After
    public void tearDown() throws Exception {
        DemoProfile.forget();
    }

    @Test
    public void createClientLandsInDatabaseAndBlankNameIsFlagged() throws Exception {
        DemoProfile.login("restaurante", "Carmen", "1234");
        assertNotNull("seller logged in", VendeurHolder.getCurrentVendeur());
        Activity clients = Robolectric.buildActivity(ClientsActivity.class).setup().get();
        settle(200);
        String before = QueryExecutor.rawSelectValue("SELECT count(*) FROM clients");

        // A blank name is refused with a message and nothing is stored.
        clients.findViewById(id("annuaire_client_btn_valider")).performClick();
        settle(100);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("blank name flagged", error);
        assertTrue(error.isShowing());
        assertEquals(before, QueryExecutor.rawSelectValue("SELECT count(*) FROM clients"));
        error.dismiss();

        ((EditText) clients.findViewById(id("client_edition_nom"))).setText("Ortega");
        ((EditText) clients.findViewById(id("client_edition_prenom"))).setText("Lucía");
        ((EditText) clients.findViewById(id("client_edition_mail"))).setText("lucia@example.es");
        clients.findViewById(id("annuaire_client_btn_valider")).performClick();
        settle(300);
        List<HashMap<String, Object>> rows = QueryExecutor.rawSelect("SELECT * FROM clients WHERE nom = 'Ortega'");
        assertEquals(1, rows.size());
        assertEquals("Lucía", rows.get(0).get("prenom"));
        assertEquals("lucia@example.es", rows.get(0).get("mail"));
    }
}
