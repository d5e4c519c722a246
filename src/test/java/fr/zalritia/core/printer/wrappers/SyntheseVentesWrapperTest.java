/*
 * Drives the demo app through sales with DemoProfile, then reads the day's sales summary from the
 * bridge's wrapper. The summary's JSON lines are flattened into text and checked for the expected
 * labels and amounts. DemoProfile.forget() runs after every test, whether it passed or failed.
 */
package fr.zalritia.core.printer.wrappers;

import android.app.Activity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;

import fr.zalritia.airkitchen.DemoProfile;
import fr.zalritia.airkitchen.R;
import fr.zalritia.core.appBridge.ActivityBridge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The day's sales summary (from the app's bridge). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class SyntheseVentesWrapperTest {

    @After
    public void tearDown() throws Exception {
        DemoProfile.forget();
    }

    /** The summary of the day's sales, one line a printed line, its columns separated by " | ". */
    private static String summary(Activity screen) throws Exception {
        Calendar debut = Calendar.getInstance();
        debut.set(Calendar.HOUR_OF_DAY, 0);
        debut.set(Calendar.MINUTE, 0);
        // The end of the window is one minute ahead of now, so sales recorded just before the call
        // fall inside it.
        SyntheseVentesWrapper synthese = ActivityBridge.getInstance().getSyntheseVenteWrapper(debut.getTime(), new Date(System.currentTimeMillis() + 60000));
        synthese.initJsonWrapper(screen);
        JSONArray lines = synthese.getJsonWrapper().getArray();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < lines.length(); i++) {
            JSONArray cols = lines.getJSONObject(i).optJSONArray("params");
            // Every column's text is followed by " | ", so a line with columns "Nombre de ventes"
            // and "2" becomes "Nombre de ventes | 2 | ". A line without params gives an empty
            // line.
            for (int c = 0; cols != null && c < cols.length(); c++) text.append(cols.getJSONObject(c).optString("text")).append(" | ");
            text.append('\n');
        }
        return text.toString();
    }

    /** The two cash sales, their payment type and VAT rates. */
    @Test
    public void twoSalesByPaymentTypeAndTaxRate() throws Exception {
        Activity home = DemoProfile.login("restaurante", "Carmen", "1234");
        DemoProfile.cashSale("Entrecot a la brasa");
        DemoProfile.cashSale("Copa de vino tinto");
        String t = summary(home);
        // The expected figures agree with each other. 19,50 € of Principales at 10% has a base of
        // 19,50 / 1,10 = 17,73 €. The remaining 3,50 € of the 23,00 € total, at 21%, carries 3,50
        // - 3,50 / 1,21 = 0,61 € of VAT.
        assertTrue(t, t.contains("Efectivo(x 2) | 23,00 €"));
        assertTrue(t, t.contains("Base TVA 10% | 17,73 €"));
        assertTrue(t, t.contains("Montant TVA 21% | 0,61 €"));
        assertTrue(t, t.contains("Principales (1) | 19,50 €"));
    }

    /** Two counter sales of 13,50 € with two articles each, paid in cash at checkout: the counter block averages 2 articles and 13,50 €. */
    @Test
    public void counterAveragesOfTwoSalesOfTwoArticles() throws Exception {
        Activity vente = DemoProfile.newSale();
        for (int k = 0; k < 2; k++) {
            DemoProfile.tap(vente, "Postres");
            DemoProfile.tap(vente, "Tarta de queso");
            DemoProfile.tap(vente, "Entrantes");
            DemoProfile.tap(vente, "Croquetas caseras");
            Activity enc = DemoProfile.payInCash(vente);
            // Waits at most 100 settle steps for the payment screen to finish, so a payment that
            // never completes fails the test instead of hanging it.
            for (int i = 0; i < 100 && !enc.isFinishing(); i++) DemoProfile.settle(100);
            Activity home = DemoProfile.next(enc);
            DemoProfile.tap(home, RuntimeEnvironment.getApplication().getString(R.string.new_vente));
            vente = DemoProfile.next(home);
        }
        String t = summary(vente);
        assertTrue(t, t.contains("Nombre de ventes | 2 |"));
        assertTrue(t, t.contains("Nombre d'article moyen | 2 |"));
        // Two sales of 13,50 € make 27,00 € over 2 sales, which averages 13,50 €; 4 articles over
        // 2 sales average 2.
        assertTrue(t, t.contains("Panier moyen TTC | 13,50 € |"));
    }
}
