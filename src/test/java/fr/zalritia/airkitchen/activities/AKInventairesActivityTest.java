/*
 * Drives an inventory count under Robolectric: after a demo login it checks that no drawer label
 * is the inventory entry, opens the inventory list directly, starts a new count and feeds codes to
 * its detail screen as a scanner would. Validation is then checked against stocks_articles and the
 * closing of the detail screen, and DemoProfile.forget() drops the profile after each test.
 */
package fr.zalritia.airkitchen.activities;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.zalritia.commons.activities.MenuComponent;
import fr.zalritia.core.database.QueryExecutor;

import static fr.zalritia.airkitchen.DemoProfile.id;
import static fr.zalritia.airkitchen.DemoProfile.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * An inventory count of two articles, validated, sets their stock; an unknown code is reported. The refused
 * licence (no stock.gestion_inventaires) hides the drawer's "Inventaires" entry, so the screen is opened by intent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class AKInventairesActivityTest {

    @After
    public void tearDown() throws Exception {
        DemoProfile.forget();
    }

    /**
     * Types a code and confirms it with the Done action, the way a scanned line ends; settle(100)
     * gives the screen time to handle it before the next code.
     */
    private static void scan(Activity detail, String code) throws InterruptedException {
        EditText edt = detail.findViewById(id("inventaire_detail_code"));
        edt.setText(code);
        edt.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle(100);
    }

    @Test
    public void countedStockReplacesTheStock() throws Exception {
        Activity home = DemoProfile.login("restaurante", "Carmen", "1234");
        ListView menu = home.findViewById(id("tablet_menu"));
        // Every drawer label is compared, so the entry must be absent, not just placed elsewhere
        // in the list.
        for (int i = 0; i < menu.getCount(); i++) {
            assertNotEquals(home.getString(R.string.inventaires), ((MenuComponent) menu.getItemAtPosition(i)).getLabel());
        }

        Activity inventaires = Robolectric.buildActivity(AKInventairesActivity.class).setup().get();
        settle(300);
        inventaires.findViewById(id("inventaires_btn_nouveau")).performClick();
        settle(200);
        // The detail screen is the activity launched by the "new" button.
        Activity detail = DemoProfile.next(inventaires);
        scan(detail, "RES001");
        // The same code scanned twice counts two units of it, which is why article 1 is expected
        // at 2 below.
        scan(detail, "RES001");
        scan(detail, "RES002");
        scan(detail, "ZZZ999");
        assertTrue(((TextView) detail.findViewById(id("inventaire_detail_info"))).getText().toString().contains("ZZZ999"));
        detail.findViewById(id("inventaire_detail_valider")).performClick();
        settle(200);
        // CAST makes the quantity a whole number so it compares as the string "2" or "1"; the test
        // expects articles 1 and 2 to be the ones behind RES001 and RES002.
        assertEquals("2", QueryExecutor.rawSelectValue("SELECT CAST(qte AS INTEGER) FROM stocks_articles WHERE id_article = 1"));
        assertEquals("1", QueryExecutor.rawSelectValue("SELECT CAST(qte AS INTEGER) FROM stocks_articles WHERE id_article = 2"));
        assertTrue(detail.isFinishing());
    }
}
