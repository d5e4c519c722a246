package fr.zalritia.airkitchen.tablet.encaissement;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.List;

import fr.zalritia.airkitchen.DemoProfile;
import fr.zalritia.core.database.QueryExecutor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 26: a two-article ticket paid in cash from the sale screen's "Encaisser". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class EncaissementActivityTest {

    @Test
    public void cashPaymentValidatesTheSale() throws Exception {
        Activity vente = DemoProfile.newSale();
        DemoProfile.tap(vente, "Principales");
        DemoProfile.tap(vente, "Entrecot a la brasa");
        DemoProfile.tap(vente, "Merluza a la romana");
        DemoProfile.tap(vente, "Encaisser");
        Activity enc = DemoProfile.next(vente);
        assertEquals("34,50 €", ((TextView) enc.findViewById(DemoProfile.id("enc_reglement_txt_reste"))).getText().toString());
        DemoProfile.tap(enc, "Efectivo");
        Activity cash = DemoProfile.next(enc);
        cash.findViewById(DemoProfile.id("btn_encaisser")).performClick();
        DemoProfile.settle(300);
        ShadowActivity popup = shadowOf(cash);
        shadowOf(enc).receiveResult(cash.getIntent(), popup.getResultCode(), popup.getResultIntent());
        DemoProfile.settle(1000);
        assertEquals("0,00 €", ((TextView) enc.findViewById(DemoProfile.id("enc_reglement_txt_reste"))).getText().toString());
        List<HashMap<String, Object>> ventes = QueryExecutor.rawSelect("SELECT id_vente, vente_statut, montant_ttc FROM ventes");
        assertEquals(1, ventes.size());
        assertEquals("validee", ventes.get(0).get("vente_statut"));
        assertEquals("34.5", String.valueOf(ventes.get(0).get("montant_ttc")));
        List<HashMap<String, Object>> reglements = QueryExecutor.rawSelect("SELECT id_reglement_mode, montant, id_doc FROM reglements");
        assertEquals(1, reglements.size());
        assertEquals("34.5", String.valueOf(reglements.get(0).get("montant")));
        assertEquals(String.valueOf(ventes.get(0).get("id_vente")), String.valueOf(reglements.get(0).get("id_doc")));
    }
}
