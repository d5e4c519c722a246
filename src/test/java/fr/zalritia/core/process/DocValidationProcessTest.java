/*
 * Robolectric end-to-end test on the demo sale screen. It inserts a loyalty programme, a client
 * and that client's account straight into the database, taps two dishes, sets the client on the
 * current document, pays in cash, and then reads back the account's points and history rows.
 * DemoProfile.forget runs after each test to reset the demo state.
 */
package fr.zalritia.core.process;

import android.app.Activity;
import android.content.ContentValues;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import fr.zalritia.airkitchen.DemoProfile;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.clients.LMBClient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A client's sale paid in cash at checkout earns loyalty points by the programme's acquisition rule (client attached to the sale in code). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class DocValidationProcessTest {

    @After
    public void tearDown() throws Exception {
        // Runs even when the test fails, so the next test does not start from this sale or its
        // inserted rows.
        DemoProfile.forget();
    }

    @Test
    public void loyaltyPointsEarnedByTheRule() throws Exception {
        Activity vente = DemoProfile.newSale();
        // Programme: 2 points per 10 € spent; the client's account starts at 10 points.
        ContentValues v = new ContentValues();
        v.put("lib", "Puntos");
        v.put("actif", 1);
        // The acquisition rule is JSON text: ratio_point_euro 10 and nb_points 2, matching the
        // comment above.
        v.put("params_acquisition", "[{\"ref_regle\":\"par_euro\",\"params\":{\"ratio_point_euro\":\"10\",\"nb_points\":\"2\"}}]");
        long programme = QueryExecutor.rawInsert("fidelite_programmes", v);
        v = new ContentValues();
        v.put("nom", "Ana");
        v.put("actif", 1);
        long client = QueryExecutor.rawInsert("clients", v);
        v = new ContentValues();
        v.put("id_client", client);
        v.put("id_fid_programme", programme);
        v.put("nb_points", 10);
        v.put("actif", 1);
        // The account links the client and programme ids returned by the two inserts above. Its
        // starting 10 points are the base for the expected total.
        QueryExecutor.rawInsert("fidelite_comptes", v);

        DemoProfile.tap(vente, "Principales");
        DemoProfile.tap(vente, "Entrecot a la brasa");
        DemoProfile.tap(vente, "Merluza a la romana");
        // The client is set on the document that DocHolder holds for the open sale, after the
        // dishes are added and before payment. The second argument is false here, where
        // DocumentTotalsTest passes true.
        DocHolder.getInstance().getCurrentDoc().setClient(UIFront.getById(LMBClient.class, client), false);
        Activity enc = DemoProfile.payInCash(vente);
        DemoProfile.settle(1500);

        // 34,50 € at 2 points per 10 € gives 6,9 points.
        String points = QueryExecutor.rawSelectValue("SELECT nb_points FROM fidelite_comptes WHERE id_client = " + client);
        // 10 starting points + 6.9 earned = 16.9. The check uses compareTo, so a stored "16.90"
        // also passes.
        assertEquals(0, new BigDecimal("16.9").compareTo(new BigDecimal(points)));
        // Checks that exactly one loyalty history row was written for this client.
        assertEquals(1, QueryExecutor.rawSelect("SELECT * FROM fidelite_histo WHERE id_client = " + client).size());
    }
}
