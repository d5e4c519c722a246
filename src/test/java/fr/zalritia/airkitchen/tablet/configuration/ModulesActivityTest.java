/*
 * Checks that the modules screen lists each available marketplace module under its category, with
 * a configured or unconfigured state, and leaves unavailable modules out. After the demo login,
 * the test writes the category, module and config rows straight into the local database. It then
 * builds the screen class taken from the activity bridge with Robolectric and searches its window
 * for the expected labels. The inserts must run before the screen is built, because the screen
 * reads them when it loads.
 */
package fr.zalritia.airkitchen.tablet.configuration;

import fr.zalritia.airkitchen.DemoProfile;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.database.DatabaseMaster;

import static fr.zalritia.airkitchen.DemoProfile.settle;
import static fr.zalritia.airkitchen.DemoProfile.withText;
import static org.junit.Assert.assertNotNull;

/**
 * The modules screen shows a tile per available marketplace module with its state (a module is configured
 * when it has a config row). No screen of the app opens it (only the bridge's getModulesActivity names it), so it
 * is opened by intent; the module rows stand for what the profile's fetch from the API stores.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class ModulesActivityTest {

    @After
    public void tearDown() throws Exception {
        // Clears the demo profile after each test, so the rows inserted here do not reach the next
        // test.
        DemoProfile.forget();
    }

    /**
     * Takes column/value pairs and stores every value as text through String.valueOf. An odd
     * number of arguments throws ArrayIndexOutOfBoundsException. Returns the new row id, which the
     * following inserts use as a foreign key.
     */
    private static long insert(String table, Object... colValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < colValues.length; i += 2) values.put((String) colValues[i], String.valueOf(colValues[i + 1]));
        return DatabaseMaster.getInstance().getDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_NONE);
    }

    @Test
    public void modulesListedWithTheirState() throws Exception {
        DemoProfile.login("restaurante", "Carmen", "1234");
        long categ = insert("marketplace_categs", "lib", "Paiements", "actif", 1);
        // This module is the only one given a config row below, so it is the only one expected to
        // show as "activé".
        long lyfPay = insert("marketplace_modules", "ref_mkp_module", "LYFPAY", "lib", "Lyf Pay", "id_mkp_categ", categ, "ordre", 1, "disponible", 1);
        insert("marketplace_modules", "ref_mkp_module", "AUTRE", "lib", "Fidélité+", "id_mkp_categ", categ, "ordre", 2, "disponible", 1);
        // This module is stored with disponible 0, so the screen must not list it at all, as the
        // final assertNull checks.
        insert("marketplace_modules", "ref_mkp_module", "RETIRE", "lib", "Retiré", "id_mkp_categ", categ, "ordre", 3, "disponible", 0);
        insert("marketplace_configs", "id_mkp_module", lyfPay, "config", "{}", "actif", 1);

        @SuppressWarnings("unchecked") Class<? extends Activity> screen = ActivityBridge.getInstance().getModulesActivity();
        Activity modules = Robolectric.buildActivity(screen).setup().get();
        // Gives the screen time to load its rows before its views are searched by text.
        settle(300);
        assertNotNull(withText(modules.getWindow().getDecorView(), "Paiements"));
        assertNotNull(withText(modules.getWindow().getDecorView(), "Lyf Pay : activé"));
        assertNotNull(withText(modules.getWindow().getDecorView(), "Fidélité+ : non configuré"));
        org.junit.Assert.assertNull(withText(modules.getWindow().getDecorView(), "Retiré : non configuré"));
    }
}
