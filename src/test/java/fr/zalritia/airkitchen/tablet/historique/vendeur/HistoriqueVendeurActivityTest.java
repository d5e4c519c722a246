/*
 * Builds a table order straight through the model rather than the sale screen: one unit each of
 * the two lowest article ids, saved, then the second line removed. It then opens the seller
 * history screen and checks that its first row shows the delete-line action text from the app's
 * resources. The demo data must hold at least two articles, or the get(1) call throws.
 */
package fr.zalritia.airkitchen.tablet.historique.vendeur;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import fr.zalritia.airkitchen.DemoProfile;
import fr.zalritia.airkitchencore.modele.article.AKArticle;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.document.LMBDocLineStandard;

import static fr.zalritia.airkitchen.DemoProfile.id;
import static fr.zalritia.airkitchen.DemoProfile.settle;
import static org.junit.Assert.assertEquals;

/** A line the seller deleted from a table order shows in her history (screen opened by the bridge's intent: no menu leads to it). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class HistoriqueVendeurActivityTest {

    @After
    public void tearDown() throws Exception {
        DemoProfile.forget();
    }

    @Test
    public void deletedLineListed() throws Exception {
        DemoProfile.login("restaurante", "Carmen", "1234");
        AKCommande commande = new AKCommande();
        // Ordering by id makes the same two articles get picked on every run.
        for (String idArticle : QueryExecutor.rawSelectValues("SELECT id_article FROM articles ORDER BY id_article LIMIT 2")) {
            commande.addDocLineStdImpl(UIFront.getById(AKArticle.class, Long.parseLong(idArticle)), BigDecimal.ONE, null);
        }
        // The order is saved before the removal, so the line is removed from a stored order.
        commande.doSaveOrUpdate();
        commande.remove((LMBDocLineStandard) commande.getContentList().get(1));

        Activity histo = Robolectric.buildActivity(HistoriqueVendeurActivity.class).setup().get();
        // Gives the history screen time to fill its list before the first row is read.
        settle(200);
        ViewGroup liste = histo.findViewById(id("histo_vendeur_liste"));
        // Newest first (earlier tests of the run may have left other actions in the demo's history).
        assertEquals(histo.getString(fr.zalritia.airkitchen.R.string.histo_event_action_DELETE_LINE), ((TextView) liste.getChildAt(0).findViewById(id("histo_vendeur_action"))).getText().toString());
    }
}
