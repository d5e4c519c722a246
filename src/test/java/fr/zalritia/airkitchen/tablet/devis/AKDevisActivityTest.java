/*
 * Exercises quotes from the sale screen. With the licence refused, the quote option and the quotes
 * menu entry are hidden. A quote is then made by running the option's action directly, marked
 * ready once a client is picked, listed and reopened from the quotes screen, and turned into a
 * sale that cash checkout validates. Each test starts from DemoProfile.newSale and reads the
 * current document's key from DocHolder. Statuses are checked with raw SQL on the devis,
 * devis_contenu, ventes and liaisons_devis_ventes tables. The steps must run in order (articles,
 * transform, client, "Encaisser"), and readyQuote bundles them for the later tests.
 */
package fr.zalritia.airkitchen.tablet.devis;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import fr.zalritia.airkitchen.DemoProfile;
import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.panier.AKPanierOptionsManager;
import fr.zalritia.airkitchen.tablet.vente.VenteActivityTest;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;

import static fr.zalritia.airkitchen.DemoProfile.id;
import static fr.zalritia.airkitchen.DemoProfile.settle;
import static fr.zalritia.airkitchen.DemoProfile.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quotes are licensed ("devis.gestion_devis_enregistrement"), refused here: a sale offers no "turn into quote" and the drawer no quotes screen;
 *  from behind the check, a sale turned into a quote is not ready without a client, ready with one, and the quotes screen lists it and opens it;
 *  a ready quote's "Générer vente" makes a sale checkout takes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class AKDevisActivityTest {

    @After
    public void tearDown() throws Exception {
        // Drops the demo profile, so quotes and sales made in one test are not seen by the next.
        DemoProfile.forget();
    }

    @Test
    public void quotesHiddenWithoutTheLicence() throws Exception {
        Activity vente = DemoProfile.newSale();
        tap(vente, "Principales");
        tap(vente, "Entrecot a la brasa");
        tap(vente, "Merluza a la romana");
        // Opens the basket options and shows that the global discount is offered there while the
        // quote option is not. This proves the list is filled and only the quote entry is missing.
        vente.findViewById(id("panier_options_layout")).performClick();
        settle(500);
        View options = vente.findViewById(id("layout_liste_options"));
        assertNotNull(DemoProfile.withText(options, vente.getString(R.string.remise_globale)));
        assertNull(DemoProfile.withText(options, vente.getString(R.string.transform_into_devis)));
        vente.findViewById(id("button_menu")).performClick();
        settle(200);
        ListView menu = vente.findViewById(id("tablet_menu"));
        // Guards the loop below, which would pass without checking anything if the menu were
        // empty.
        assertTrue(menu.getAdapter().getCount() > 0);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // getView builds every adapter row, not only the rows laid out on screen, so each
            // drawer entry is searched for the quotes label.
            assertNull(DemoProfile.withText(menu.getAdapter().getView(i, null, menu), vente.getString(R.string.gestion_des_devis)));
        }

        // The test begins behind the licence check (the licence is refused here): the hidden option's own action runs, the quotes screen opens by intent.
        VenteActivityTest.clickOption(vente, AKPanierOptionsManager.OptionTransformDevis.class);
        // After the transform, the current document is the new quote, and its key is the id_devis
        // used by the queries that follow.
        long idDevis = DocHolder.getInstance().getCurrentDoc().getKeyValue();
        assertEquals("ensaisie", QueryExecutor.rawSelectValue("SELECT devis_statut FROM devis WHERE id_devis = " + idDevis));
        // The two articles tapped above become the quote's two lines.
        assertEquals("2", QueryExecutor.rawSelectValue("SELECT count(*) FROM devis_contenu WHERE id_devis = " + idDevis));
        // Without a client the quote cannot be marked ready: a warning, and the status stays.
        vente.findViewById(id("activity_vente_encaisser")).performClick();
        settle(500);
        // The client warning is the latest dialog. It is dismissed here, so the dialogs checked
        // later are new ones.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("ensaisie", QueryExecutor.rawSelectValue("SELECT devis_statut FROM devis WHERE id_devis = " + idDevis));
        ShadowDialog.getLatestDialog().dismiss();
        // With a client it is marked ready.
        vente.findViewById(id("txt_nom_client")).performClick();
        settle(1500);
        ((View) vente.findViewById(id("selection_client_txt_nom")).getParent()).performClick();
        // The parent of the first client's name view is its clickable row in the selection list.
        // This wait lets the chosen client reach the sale before "Encaisser" is pressed again.
        settle(800);
        vente.findViewById(id("activity_vente_encaisser")).performClick();
        settle(500);
        assertEquals("encours", QueryExecutor.rawSelectValue("SELECT devis_statut FROM devis WHERE id_devis = " + idDevis));
        Activity devis = Robolectric.buildActivity(AKDevisActivity.class).setup().get();
        settle(500);
        // The quote's row is found by its reference text, and the parent of that text also holds
        // the amount view. The 34,50 € is the sum of the two articles.
        View ligne = (View) DemoProfile.withText(devis.getWindow().getDecorView(), QueryExecutor.rawSelectValue("SELECT ref_devis FROM devis WHERE id_devis = " + idDevis)).getParent();
        assertEquals("34,50 €", ((TextView) ligne.findViewById(id("devis_line_montant"))).getText().toString());
    }

    /** From the sale screen, a quote of two articles for the first client, marked ready (behind the licence check, as above); returns its id. */
    private static long readyQuote(Activity vente) throws Exception {
        tap(vente, "Principales");
        tap(vente, "Entrecot a la brasa");
        tap(vente, "Merluza a la romana");
        VenteActivityTest.clickOption(vente, AKPanierOptionsManager.OptionTransformDevis.class);
        vente.findViewById(id("txt_nom_client")).performClick();
        settle(1500);
        ((View) vente.findViewById(id("selection_client_txt_nom")).getParent()).performClick();
        settle(800);
        vente.findViewById(id("activity_vente_encaisser")).performClick();
        settle(1000);
        // Read after the quote is marked ready, so the id is that of the quote still current on
        // the sale screen.
        return DocHolder.getInstance().getCurrentDoc().getKeyValue();
    }

    /** A quote tapped in the quotes list opens in the sale screen with its lines and total. */
    @Test
    public void quoteFromTheListOpensWithItsLines() throws Exception {
        Activity vente = DemoProfile.newSale();
        long idDevis = readyQuote(vente);
        // Leaves the quote on the sale screen before the quotes list is opened.
        vente.findViewById(id("layout_quitter_devis")).performClick();
        settle(500);
        Activity devis = Robolectric.buildActivity(AKDevisActivity.class).setup().get();
        settle(500);
        tap(devis, QueryExecutor.rawSelectValue("SELECT ref_devis FROM devis WHERE id_devis = " + idDevis));
        // Tapping the reference starts the sale screen, which DemoProfile.next returns. The
        // current document must then be the same quote again, with the same 34,50 € due.
        Activity ouvert = DemoProfile.next(devis);
        settle(1000);
        assertEquals(idDevis, DocHolder.getInstance().getCurrentDoc().getKeyValue());
        assertEquals("34,50 €", ((TextView) ouvert.findViewById(id("vente_txt_montant_a_regler"))).getText().toString());
        assertNotNull(DemoProfile.withText(ouvert.findViewById(id("vente_panier_list")), "Merluza a la romana"));
    }

    /** Pay on a ready quote offers the quote options; "Générer vente" stores a sale of its lines for its client, linked to it, which checkout then takes. */
    @Test
    public void readyQuoteGeneratesASaleToPay() throws Exception {
        Activity vente = DemoProfile.newSale();
        long idDevis = readyQuote(vente);
        // A second "Encaisser" on a ready quote shows the quote options in place of the basket,
        // which is why the article name is no longer found in the list view.
        vente.findViewById(id("activity_vente_encaisser")).performClick();
        settle(800);
        // The quote options take the basket's place.
        assertNull(DemoProfile.withText(vente.findViewById(id("vente_fragment_affichage_liste")), "Merluza a la romana"));
        tap(vente, vente.getString(R.string.generer_vente));
        // Generating the sale moves the quote to "valide" and makes the new sale the current
        // document, so the next line reads the sale's id from DocHolder.
        assertEquals("valide", QueryExecutor.rawSelectValue("SELECT devis_statut FROM devis WHERE id_devis = " + idDevis));
        long idVente = DocHolder.getInstance().getCurrentDoc().getKeyValue();
        assertTrue(idVente > 0);
        // The link row ties the quote to the new sale. The client and both lines are then checked
        // as carried over from the quote.
        assertEquals(String.valueOf(idVente), QueryExecutor.rawSelectValue("SELECT id_vente FROM liaisons_devis_ventes WHERE id_devis = " + idDevis));
        assertEquals(QueryExecutor.rawSelectValue("SELECT id_client FROM devis WHERE id_devis = " + idDevis),
                QueryExecutor.rawSelectValue("SELECT id_client FROM ventes WHERE id_vente = " + idVente));
        assertEquals("2", QueryExecutor.rawSelectValue("SELECT count(*) FROM ventes_contenu WHERE id_vente = " + idVente));
        // Checkout takes the generated sale like any other sale: paid in cash, it ends with the
        // status "validee".
        Activity enc = DemoProfile.payInCash(vente);
        settle(2500);
        assertEquals("validee", QueryExecutor.rawSelectValue("SELECT vente_statut FROM ventes WHERE id_vente = " + idVente));
    }
}
