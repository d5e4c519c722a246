package fr.zalritia.commons.activities.popup;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import fr.zalritia.airkitchen.DemoProfile;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.StocksHolder;

import static fr.zalritia.airkitchen.DemoProfile.id;
import static fr.zalritia.airkitchen.DemoProfile.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 36: from the history line's "Retour", one article of a past sale is returned and refunded in cash at checkout; the shop's stock of the article follows the sale and the return. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class RetourActivityTest {

    @After
    public void tearDown() throws Exception {
        DemoProfile.forget();
    }

    @Test
    public void oneArticleReturnedAndRefunded() throws Exception {
        Activity home = DemoProfile.login("restaurante", "Carmen", "1234");
        // Merluza is stock-managed with 10 in the shop's stock: the sale takes one out, the return puts it back.
        String merluzaId = QueryExecutor.rawSelectValue("SELECT id_article FROM articles WHERE lib = 'Merluza a la romana'");
        QueryExecutor.rawQuery("UPDATE articles SET gestion_stock = 1 WHERE id_article = " + merluzaId);
        QueryExecutor.rawQuery("INSERT INTO stocks_articles (id_article, id_stock, qte) VALUES (" + merluzaId + ", " + StocksHolder.getIdStock() + ", 10)");
        String stock = "SELECT qte FROM stocks_articles WHERE id_article = " + merluzaId;
        DemoProfile.cashSale("Entrecot a la brasa", "Merluza a la romana");
        assertEquals("9", QueryExecutor.rawSelectValue(stock).replace(".0", ""));
        Activity histo = DemoProfile.menu(home, "menu_histo_caisse");
        ListView liste = histo.findViewById(id("histo_liste"));
        liste.performItemClick(null, 0, 0);
        settle(100);
        liste.getAdapter().getView(0, null, liste).findViewById(id("do_retour")).performClick();
        Activity retour = DemoProfile.next(histo);

        // Validating with nothing chosen is refused; one Merluza chosen goes to checkout as a refund.
        retour.findViewById(id("retour_btn_valider")).performClick();
        assertEquals(null, DemoProfile.next(retour));
        View merluza = DemoProfile.withText(retour.findViewById(id("retour_lignes")), "Merluza a la romana");
        ((View) merluza.getParent()).findViewById(id("retour_line_plus")).performClick();
        retour.findViewById(id("retour_btn_valider")).performClick();
        Activity enc = DemoProfile.next(retour);
        assertEquals("15,00 €", ((TextView) enc.findViewById(id("enc_reglement_txt_reste"))).getText().toString());
        DemoProfile.tap(enc, "Efectivo");
        Activity cash = DemoProfile.next(enc);
        cash.findViewById(id("btn_encaisser")).performClick();
        settle(300);
        ShadowActivity popup = shadowOf(cash);
        shadowOf(enc).receiveResult(cash.getIntent(), popup.getResultCode(), popup.getResultIntent());
        settle(1000);
        assertEquals("-15", QueryExecutor.rawSelectValue("SELECT montant_ttc FROM ventes ORDER BY id_vente DESC LIMIT 1").replace(".0", ""));
        assertEquals("-15", QueryExecutor.rawSelectValue("SELECT montant FROM reglements ORDER BY id_reglement DESC LIMIT 1").replace(".0", ""));
        assertEquals("10", QueryExecutor.rawSelectValue(stock).replace(".0", ""));
    }
}
