package fr.zalritia.airkitchen.tablet.caisse;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.zalritia.airkitchen.DemoProfile;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.TerminalCaisseHolder;

import static fr.zalritia.airkitchen.DemoProfile.id;
import static fr.zalritia.airkitchen.DemoProfile.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 33: on an open register, a withdrawal lowers the expected cash; a zero amount is refused (screens opened by intent: the licence hides their drawer entry). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class AKEtatCaisseActivityTest {

    @After
    public void tearDown() throws Exception {
        DemoProfile.forget();
    }

    @Test
    public void withdrawalLowersExpectedCash() throws Exception {
        DemoProfile.login("restaurante", "Carmen", "1234");
        TerminalCaisseHolder.getInstance().setTerminalOpen(false);
        Activity caisse = Robolectric.buildActivity(AKCaisseActivity.class).setup().get();
        ((EditText) caisse.findViewById(id("caisse_edt_compte"))).setText("100");
        caisse.findViewById(id("caisse_btn_valider")).performClick();
        settle(200);

        Activity etat = Robolectric.buildActivity(AKEtatCaisseActivity.class).setup().get();
        settle(200);
        TextView theorique = etat.findViewById(id("operation_caisse_theorique"));
        assertTrue(theorique.getText().toString(), theorique.getText().toString().contains("100,00"));
        String rows = "SELECT count(*) FROM tiroir_caisses_contenu";
        String before = QueryExecutor.rawSelectValue(rows);

        ((RadioButton) etat.findViewById(id("operation_caisse_prelevement"))).setChecked(true);
        ((EditText) etat.findViewById(id("operation_caisse_montant"))).setText("0");
        etat.findViewById(id("operation_caisse_valider")).performClick();
        settle(100);
        assertEquals(before, QueryExecutor.rawSelectValue(rows));

        ((EditText) etat.findViewById(id("operation_caisse_montant"))).setText("30");
        ((EditText) etat.findViewById(id("operation_caisse_motif"))).setText("banco");
        etat.findViewById(id("operation_caisse_valider")).performClick();
        settle(200);
        assertTrue(theorique.getText().toString(), theorique.getText().toString().contains("70,00"));
        assertEquals("-30", QueryExecutor.rawSelectValue("SELECT montant FROM tiroir_caisses_contenu ORDER BY rowid DESC LIMIT 1").replace(".0", ""));
    }
}
