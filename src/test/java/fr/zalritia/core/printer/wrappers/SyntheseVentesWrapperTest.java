package fr.zalritia.core.printer.wrappers;

import android.app.Activity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;

import fr.zalritia.airkitchen.DemoProfile;
import fr.zalritia.core.appBridge.ActivityBridge;

import static org.junit.Assert.assertTrue;

/** Job 34: the day's sales summary (from the app's bridge) lists the two cash sales, their payment type and VAT rates. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class SyntheseVentesWrapperTest {

    @After
    public void tearDown() throws Exception {
        DemoProfile.forget();
    }

    @Test
    public void twoSalesByPaymentTypeAndTaxRate() throws Exception {
        Activity home = DemoProfile.login("restaurante", "Carmen", "1234");
        DemoProfile.cashSale("Entrecot a la brasa");
        DemoProfile.cashSale("Copa de vino tinto");
        Calendar debut = Calendar.getInstance();
        debut.set(Calendar.HOUR_OF_DAY, 0);
        debut.set(Calendar.MINUTE, 0);
        SyntheseVentesWrapper synthese = ActivityBridge.getInstance().getSyntheseVenteWrapper(debut.getTime(), new Date(System.currentTimeMillis() + 60000));
        synthese.initJsonWrapper(home);
        JSONArray lines = synthese.getJsonWrapper().getArray();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < lines.length(); i++) {
            JSONArray cols = lines.getJSONObject(i).optJSONArray("params");
            for (int c = 0; cols != null && c < cols.length(); c++) text.append(cols.getJSONObject(c).optString("text")).append(" | ");
            text.append('\n');
        }
        String t = text.toString();
        assertTrue(t, t.contains("Efectivo(x 2) | 23,00 €"));
        assertTrue(t, t.contains("Base TVA 10% | 17,73 €"));
        assertTrue(t, t.contains("Montant TVA 21% | 0,61 €"));
        assertTrue(t, t.contains("Principales (1) | 19,50 €"));
    }
}
