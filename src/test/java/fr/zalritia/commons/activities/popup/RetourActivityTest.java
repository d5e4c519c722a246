/*
 * Checks the till's article return flow: a past sale is reopened from the checkout history, one
 * line is chosen on the return screen, and validating leads to checkout as a refund. Each test
 * logs into the demo profile, rings up a cash sale through DemoProfile, walks the screens with
 * DemoProfile.next, and checks the database rows the refund leaves. Results of the cash popup are
 * handed back to checkout by hand with receiveResult. The tests check that the stock row, the
 * refund's amounts and the sale's client carry through, and that a different current client raises
 * a question.
 */
package fr.zalritia.commons.activities.popup;

import android.app.Activity;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;

import fr.zalritia.airkitchen.DemoProfile;
import fr.zalritia.airkitchen.tablet.annuaire.client.FicheClientActivity;
import fr.zalritia.commons.R;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.StocksHolder;
import fr.zalritia.core.model.clients.LMBClient;

import static fr.zalritia.airkitchen.DemoProfile.id;
import static fr.zalritia.airkitchen.DemoProfile.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** From the history line's "Retour", one article of a past sale is returned and refunded in cash at checkout; the shop's stock of the article follows the sale and the return. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class RetourActivityTest {

    /**
     * Each test logs in again, so the demo profile is dropped after every test and the next one
     * starts from its own.
     */
    @After
    public void tearDown() throws Exception {
        DemoProfile.forget();
    }

    @Test
    public void oneArticleReturnedAndRefunded() throws Exception {
        Activity home = DemoProfile.login("restaurante", "Carmen", "1234");
        // Merluza is stock-managed with 10 in the shop's stock: the sale takes one out, the return puts it back.
        String merluzaId = QueryExecutor.rawSelectValue("SELECT id_article FROM articles WHERE lib = 'Merluza a la romana'");
        // Without the stock flag the sale and the return would leave stocks_articles untouched and
        // both stock assertions would fail.
        QueryExecutor.rawQuery("UPDATE articles SET gestion_stock = 1 WHERE id_article = " + merluzaId);
        // The row is created in the stock that StocksHolder reports as current, which is the one
        // the sale and the return move.
        QueryExecutor.rawQuery("INSERT INTO stocks_articles (id_article, id_stock, qte) VALUES (" + merluzaId + ", " + StocksHolder.getIdStock() + ", 10)");
        String stock = "SELECT qte FROM stocks_articles WHERE id_article = " + merluzaId;
        DemoProfile.cashSale("Entrecot a la brasa", "Merluza a la romana");
        // qte may come back as a real such as "9.0"; stripping ".0" compares it as "9". 10 in
        // stock minus the one Merluza sold gives 9.
        assertEquals("9", QueryExecutor.rawSelectValue(stock).replace(".0", ""));
        Activity histo = DemoProfile.menu(home, "menu_histo_caisse");
        ListView liste = histo.findViewById(id("histo_liste"));
        // Selecting row 0 opens that sale's detail; settle then lets the selection finish before
        // the row's buttons are read.
        liste.performItemClick(null, 0, 0);
        settle(100);
        // getView builds row 0 afresh from the adapter, and its "do_retour" button is the one
        // clicked.
        liste.getAdapter().getView(0, null, liste).findViewById(id("do_retour")).performClick();
        Activity retour = DemoProfile.next(histo);

        // Validating with nothing chosen is refused; one Merluza chosen goes to checkout as a refund.
        retour.findViewById(id("retour_btn_valider")).performClick();
        // next returning null shows that no new screen was started.
        assertEquals(null, DemoProfile.next(retour));
        View merluza = DemoProfile.withText(retour.findViewById(id("retour_lignes")), "Merluza a la romana");
        ((View) merluza.getParent()).findViewById(id("retour_line_plus")).performClick();
        retour.findViewById(id("retour_btn_valider")).performClick();
        Activity enc = DemoProfile.next(retour);
        // The remainder to pay is the price of the one returned Merluza, shown in the es locale
        // with a comma and a euro sign.
        assertEquals("15,00 €", ((TextView) enc.findViewById(id("enc_reglement_txt_reste"))).getText().toString());
        DemoProfile.tap(enc, "Efectivo");
        Activity cash = DemoProfile.next(enc);
        cash.findViewById(id("btn_encaisser")).performClick();
        settle(300);
        ShadowActivity popup = shadowOf(cash);
        // The popup's result is not delivered to checkout on its own here, so its result code and
        // intent are passed to checkout directly.
        shadowOf(enc).receiveResult(cash.getIntent(), popup.getResultCode(), popup.getResultIntent());
        settle(1000);
        // The newest sale and the newest payment are the refund's, both negative. Stock goes 10,
        // then 9 after the sale, then back to 10 after the return.
        assertEquals("-15", QueryExecutor.rawSelectValue("SELECT montant_ttc FROM ventes ORDER BY id_vente DESC LIMIT 1").replace(".0", ""));
        assertEquals("-15", QueryExecutor.rawSelectValue("SELECT montant FROM reglements ORDER BY id_reglement DESC LIMIT 1").replace(".0", ""));
        assertEquals("10", QueryExecutor.rawSelectValue(stock).replace(".0", ""));
    }

    /** Opens "Retour" on the last sale of the history, chooses one Merluza and validates; returns the return screen. */
    private static Activity retourMerluza(Activity home) throws Exception {
        Activity histo = DemoProfile.menu(home, "menu_histo_caisse");
        ListView liste = histo.findViewById(id("histo_liste"));
        liste.performItemClick(null, 0, 0);
        settle(100);
        liste.getAdapter().getView(0, null, liste).findViewById(id("do_retour")).performClick();
        Activity retour = DemoProfile.next(histo);
        // withText finds the label; its parent is the line row that holds that line's plus button.
        View merluza = DemoProfile.withText(retour.findViewById(id("retour_lignes")), "Merluza a la romana");
        ((View) merluza.getParent()).findViewById(id("retour_line_plus")).performClick();
        // Callers read what validation opened next: the checkout screen, or the client question
        // dialog.
        retour.findViewById(id("retour_btn_valider")).performClick();
        return retour;
    }

    /** The return of Ana Martínez's sale is her refund; the back office's credit note for it is listed under her name in "Créances clients" and opens her card. */
    @Test
    public void clientSaleReturnKeepsItsClient() throws Exception {
        Activity home = DemoProfile.login("restaurante", "Carmen", "1234");
        // cashSale hands back the sale it saved; its key is used to attach a client to it by SQL.
        long sale = DemoProfile.cashSale("Entrecot a la brasa", "Merluza a la romana").getKeyValue();
        QueryExecutor.rawQuery("UPDATE ventes SET id_client = 1, nom_client = 'Ana Martínez' WHERE id_vente = " + sale);
        Activity retour = retourMerluza(home);
        Activity enc = DemoProfile.next(retour);
        assertEquals("Ana Martínez", ((TextView) enc.findViewById(id("enc_client_txt_nom"))).getText().toString());
        DemoProfile.tap(enc, "Efectivo");
        Activity cash = DemoProfile.next(enc);
        cash.findViewById(id("btn_encaisser")).performClick();
        settle(300);
        // As in the first test, the cash popup's result is passed to checkout by hand.
        shadowOf(enc).receiveResult(cash.getIntent(), shadowOf(cash).getResultCode(), shadowOf(cash).getResultIntent());
        settle(1000);
        // Checkout then opens its closing screen, whose menu leads to the receivables.
        Activity fin = null;
        // The closing screen appears asynchronously, so next is polled up to 100 times with 50 ms
        // settles, about 5 s in all; fin stays null if it never opens.
        for (int i = 0; i < 100 && (fin = DemoProfile.next(enc)) == null; i++) settle(50);
        // The refund is the only sale with a negative total, and it carries the returned sale's
        // client id and name.
        assertEquals("1|Ana Martínez", QueryExecutor.rawSelectValue("SELECT id_client || '|' || nom_client FROM ventes WHERE montant_ttc < 0"));

        // The back office sends the refund's credit note (the till issues none itself).
        QueryExecutor.rawQuery("INSERT INTO clients_avoirs (id_client, code_avoir, montant, date_creation) VALUES (1, 'AV-0001', -15, '2026-01-10 12:00:00')");
        // The receivables menu is reached from the closing screen's menu.
        Activity creances = DemoProfile.menu(fin, "menu_creance_client");
        ListView list = creances.findViewById(id("creance_client_list"));
        // Row 0 is the credit note inserted above, built from the adapter as a view.
        View line = list.getAdapter().getView(0, null, list);
        assertEquals("Ana Martínez", ((TextView) line.findViewById(id("creance_client_line_nom"))).getText().toString());
        line.findViewById(id("creance_client_line_show")).performClick();
        Activity card = DemoProfile.next(creances);
        assertEquals("Ana Martínez", ((FicheClientActivity) card).getPageTitle());
    }

    /** Returning Ana Martínez's sale while the current sale is Pablo Ruiz's asks which client the refund takes. */
    @Test
    public void differentClientIsAskedFor() throws Exception {
        Activity home = DemoProfile.login("restaurante", "Carmen", "1234");
        long sale = DemoProfile.cashSale("Entrecot a la brasa", "Merluza a la romana").getKeyValue();
        QueryExecutor.rawQuery("UPDATE ventes SET id_client = 1, nom_client = 'Ana Martínez' WHERE id_vente = " + sale);
        LMBClient pablo = new LMBClient();
        pablo.setNom("Ruiz");
        pablo.setPrenom("Pablo");
        pablo.setActif(true);
        pablo.save();
        // The saved client becomes the client of the current sale, so the return's client differs
        // from it.
        pablo.selectForCurrentVente();
        Activity retour = retourMerluza(home);
        // Validating the return shows this question as the newest dialog instead of opening
        // checkout.
        Dialog question = ShadowDialog.getLatestDialog();
        // The expected text is the string resource filled with the returned sale's client and the
        // current client written surname first.
        assertEquals(retour.getString(R.string.retour_client_different, "Ana Martínez", "Ruiz Pablo"),
                ((TextView) question.findViewById(id("popup_msg"))).getText().toString());
        // Pressing "button" keeps the returned sale's client, as the checkout screen's client name
        // then shows.
        question.findViewById(id("button")).performClick();
        Activity enc = DemoProfile.next(retour);
        assertEquals("Ana Martínez", ((TextView) enc.findViewById(id("enc_client_txt_nom"))).getText().toString());
    }
}
