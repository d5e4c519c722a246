package fr.zalritia.airkitchen.tablet.maintenance;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import fr.zalritia.airkitchen.tablet.configuration.AboutAKActivity;
import fr.zalritia.commons.activities.configurationsNew.performance.rapport_performance.RapportCreateVente;
import fr.zalritia.commons.activities.configurationsNew.performance.rapport_performance.RapportPerformance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.utils.DateUtils;

import static fr.zalritia.airkitchen.DemoProfile.*;
import static org.junit.Assert.*;

/** Ten taps on the About logo and the day's code open the test menu; its connector-v2 mock applies a room message. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class AkTestMenuTest {

    @After
    public void tearDown() throws Exception {
        forget();
    }

    @Test
    public void hiddenAccessOpensTestMenuAndMockMessageAddsARoom() throws Exception {
        login("restaurante", "Carmen", "1234");
        // The About screen has no opener in the app: opened by its intent.
        Activity about = Robolectric.buildActivity(AboutAKActivity.class).setup().get();
        settle(200);
        View logo = about.findViewById(id("about_logo"));
        for (int i = 0; i < 10; i++) logo.performClick();
        settle(100);
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(id("popup_input"))).setText("" + DateUtils.getCurrentDayOfMonth() + DateUtils.getCurrentMonth() + DateUtils.getCurrentYear());
        code.findViewById(id("button")).performClick();
        Activity menu = next(about);
        assertTrue(String.valueOf(menu), menu instanceof AkTestMenu);

        long salles = QueryExecutor.getCountOf("tables_salles", "");
        tap(menu, "Syst\u00e8me de mock pour le connecteur v2");
        ViewGroup window = (ViewGroup) ((ViewGroup) menu.findViewById(id("test_menu_content"))).getChildAt(0);
        Spinner messages = (Spinner) window.getChildAt(0);
        for (int i = 0; i < messages.getCount(); i++) {
            if (messages.getItemAtPosition(i).toString().equals("salle.update")) messages.setSelection(i);
        }
        window.getChildAt(1).performClick();
        settle(500);
        assertEquals(salles + 1, QueryExecutor.getCountOf("tables_salles", ""));

        // The demo-database tool, opened a second time, still lists the tables to include.
        tap(menu, "G\u00e9n\u00e9ration de la base de d\u00e9mo");
        tap(menu, "G\u00e9n\u00e9ration de la base de d\u00e9mo");
        GridView tables = menu.findViewById(id("generate_demo_list_tables"));
        assertNotNull(tables.getAdapter());
        assertTrue(tables.getAdapter().getCount() > 0);
    }

    /** The sales performance report gives its figures once both of its sales are validated, not while the second one is still being validated. */
    @Test
    public void salesReportWaitsForItsSales() throws Exception {
        Activity home = login("restaurante", "Carmen", "1234");
        // The report looks for the cash group by the app's label; the demo's is Spanish.
        QueryExecutor.rawQuery("UPDATE reglements_modes SET groupe = 'Paiement esp\u00e8ces', groupe_rc = 'Paiement esp\u00e8ces' WHERE id_reglement_mode = 1");
        StringBuilder report = new StringBuilder();
        new RapportCreateVente(home).setParam(2).setOnRapportChangeListener(new RapportPerformance.OnRapportChangeListener() {
            @Override public void onChange(String text) {}
            @Override public void onAddLine(String line) {}
            @Override public void onChangeCsv(String csv) {}
            @Override public void onAddLineCsv(String csv) {}
            @Override public void onMajProgression(float progression) { report.append("progression " + progression + "\n"); }
            @Override public void onFinish() { report.append("fin\n"); }
        }).start();
        settle(3000);
        assertTrue(report.toString(), report.toString().endsWith("progression 1.0\nfin\n"));
    }
}
