/*
 * Checks that a client's card, reached through the client directory, lists that client's sales.
 * The test saves a client named "Ortega" and validates one sale of article 1 for that client. It
 * then searches the directory by name, selects the result, opens the full card and reads its
 * history tab. tearDown calls forget() to clear the demo profile.
 */
package fr.zalritia.airkitchen.tablet.annuaire.client;

import fr.zalritia.airkitchen.DemoProfile;
import fr.zalritia.airkitchen.R;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import fr.zalritia.airkitchencore.modele.article.AKArticle;
import fr.zalritia.airkitchencore.modele.vente.AKVente;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.clients.LMBClient;

import static fr.zalritia.airkitchen.DemoProfile.id;
import static fr.zalritia.airkitchen.DemoProfile.settle;
import static org.junit.Assert.assertEquals;

/** The card of a client, opened from the directory, lists the client's sales, by article name in its "Articles" tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class FicheClientActivityTest {

    @After
    public void tearDown() throws Exception {
        DemoProfile.forget();
    }

    @Test
    public void cardListsTheClientsSales() throws Exception {
        Activity home = DemoProfile.login("restaurante", "Carmen", "1234");
        // Both the name and the full name are set to "Ortega", so the directory search finds the
        // client.
        LMBClient client = new LMBClient();
        client.setNom("Ortega");
        client.setNom_complet("Ortega");
        client.save();
        AKVente vente = new AKVente();
        vente.setClient(client);
        // One unit of the article with id 1, with a null third argument; the history check below
        // expects that article's name.
        vente.addDocLineStdImpl(UIFront.getById(AKArticle.class, 1L), BigDecimal.ONE, null);
        // The sale is validated and then saved, so it is stored as a finished sale of the client.
        vente.validate();
        vente.doSaveOrUpdate();

        Activity clients = DemoProfile.menu(home, "annuaire_clients");
        EditText search = clients.findViewById(id("layout_recherche_edit_search"));
        search.setText("Ortega");
        // The search runs on the keyboard's search action, not as the text is typed.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(300);
        ListView liste = clients.findViewById(id("annuaire_recherche_liste_clients"));
        // Clicking the first result selects that client; "layout_fiche_complete" then opens the
        // full card as a new activity.
        liste.getAdapter().getView(0, null, liste).performClick();
        settle(300);
        clients.findViewById(id("layout_fiche_complete")).performClick();
        settle(300);
        Activity card = DemoProfile.next(clients);
        assertEquals(FicheClientActivity.class, card.getClass());
        DemoProfile.tap(card, card.getString(R.string.historique));
        ListView histo = card.findViewById(id("fiche_client_histo_liste"));
        // The history holds exactly the one sale saved above.
        assertEquals(1, histo.getAdapter().getCount());
        // The first tab, "Articles", names the article bought.
        assertEquals("Ensalada mixta", ((TextView) histo.getAdapter().getView(0, null, histo).findViewById(id("histo_client_lib"))).getText().toString());
    }
}
