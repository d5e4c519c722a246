package fr.zalritia.airkitchen.tablet.devis;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import fr.zalritia.airkitchen.DemoProfile;
import fr.zalritia.airkitchen.R;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;

import static fr.zalritia.airkitchen.DemoProfile.id;
import static fr.zalritia.airkitchen.DemoProfile.settle;
import static fr.zalritia.airkitchen.DemoProfile.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 14: a sale turned into a quote; it is not ready without a client, and the quotes screen lists it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class AKDevisActivityTest {

    @After
    public void tearDown() throws Exception {
        DemoProfile.forget();
    }

    @Test
    public void saleTurnedIntoQuoteIsListed() throws Exception {
        Activity home = DemoProfile.login("restaurante", "Carmen", "1234");
        DemoProfile.licensed("devis.gestion_devis_enregistrement");
        tap(home, home.getString(R.string.new_vente));
        Activity vente = DemoProfile.next(home);
        tap(vente, "Principales");
        tap(vente, "Entrecot a la brasa");
        tap(vente, "Merluza a la romana");
        vente.findViewById(id("panier_options_layout")).performClick();
        settle(500);
        tap(vente, vente.getString(R.string.transform_into_devis));
        long idDevis = DocHolder.getInstance().getCurrentDoc().getKeyValue();
        assertEquals("ensaisie", QueryExecutor.rawSelectValue("SELECT devis_statut FROM devis WHERE id_devis = " + idDevis));
        assertEquals("2", QueryExecutor.rawSelectValue("SELECT count(*) FROM devis_contenu WHERE id_devis = " + idDevis));

        // Without a client the quote cannot be marked ready: a warning, and the status stays.
        vente.findViewById(id("activity_vente_encaisser")).performClick();
        settle(500);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("ensaisie", QueryExecutor.rawSelectValue("SELECT devis_statut FROM devis WHERE id_devis = " + idDevis));
        ShadowDialog.getLatestDialog().dismiss();

        Activity devis = DemoProfile.menu(vente, "gestion_des_devis");
        View ligne = (View) DemoProfile.withText(devis.getWindow().getDecorView(), QueryExecutor.rawSelectValue("SELECT ref_devis FROM devis WHERE id_devis = " + idDevis)).getParent();
        assertEquals("34,50 €", ((TextView) ligne.findViewById(id("devis_line_montant"))).getText().toString());
    }
}
