/*
 * Links a new till to a back office served by BackOfficeStandIn, under Robolectric on a Spanish
 * landscape tablet. The first test loads the back office from the restaurant.json resource and
 * links with the code "LIEN-42". It then follows the app through login, the sale screen, the floor
 * plan and logout. The second test starts a back office with an empty map and checks the refusal
 * popup. Each test calls forget() before it starts, and tearDown stops the server the test started
 * and calls forget() again, so no profile carries over between tests.
 */
package fr.zalritia.airkitchen.tablet;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backoffice.BackOfficeStandIn;
import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.tables.TabletTableActivity;
import fr.zalritia.commons.activities.login.LoginActivity;
import fr.zalritia.core.database.QueryExecutor;

import static fr.zalritia.airkitchen.DemoProfile.*;
import static org.junit.Assert.*;

/** A new till linked to the back-office stand-in by its address and code. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class SynchronizeApplicationActivityTest {

    /**
     * Assigned inside each test rather than in a setup method, because each test builds its back
     * office differently; tearDown calls stop() on it without a null check, so every test assigns
     * it.
     */
    private BackOfficeStandIn bo;

    @After
    public void tearDown() throws Exception {
        bo.stop();
        forget();
    }

    /** The link creates the profile and imports the catalogue, rooms and tables; the sale screen and floor plan show them. */
    @Test
    public void linkImportsCatalogueRoomsAndTables() throws Exception {
        // Starts with no stored profile, which is the state a till is in before its first link.
        forget();
        bo = BackOfficeStandIn.fromJson(new org.json.JSONObject(new String(
                getClass().getResourceAsStream("/backoffice/restaurant.json").readAllBytes(), "UTF-8")));
        // start(0) returns the URL that link() types into the link screen together with the code;
        // link() returns the activity reached once the link is done.
        Activity login = link(bo.start(0), "LIEN-42");
        assertEquals(LoginActivity.class, login.getClass());
        // The imported tables are counted straight from the database, with no filter, before any
        // screen shows them.
        assertEquals(2, QueryExecutor.getCountOf("tables", ""));
        GridView vendeurs = login.findViewById(R.id.login_grid_vendeurs);
        // A seller must be picked in the grid before the password is typed and "connect" is
        // pressed.
        vendeurs.performItemClick(vendeurs.getChildAt(0), 0, 0);
        ((EditText) login.findViewById(R.id.login_password)).setText("1234");
        login.findViewById(R.id.login_connect).performClick();
        Activity home = null;
        // Login does not reach the home screen at once, so the next activity is polled up to 100
        // times, with settle(50) between checks, and the loop stops as soon as next(login) returns
        // one.
        for (int i = 0; i < 100 && home == null; i++) {
            settle(50);
            home = next(login);
        }
        tap(home, home.getString(R.string.new_vente));
        Activity vente = next(home);
        // The "Plats" category of the imported catalogue must show exactly two products in the
        // product grid.
        tap(vente, "Plats");
        assertEquals(2, ((GridView) vente.findViewById(R.id.vente_elements_fragment_gridView_produit)).getCount());
        // No licence: the floor plan's tile is off, so its screen is opened by its intent.
        Activity tables = Robolectric.buildActivity(TabletTableActivity.class).setup().get();
        // The rooms are checked only after this wait, once the screen has been set up.
        settle(200);
        ViewGroup salles = tables.findViewById(R.id.salle_container);
        // A single room is expected, and its tile's name must match the room from the resource.
        assertEquals(1, salles.getChildCount());
        assertEquals("Salle du port", ((TextView) salles.getChildAt(0).findViewById(R.id.txt_table_name)).getText().toString());
        // On this back-office profile the drawer's "Déconnexion", confirmed, returns to the login screen.
        menu(home, "menu_deco");
        // The confirm button of the latest alert dialog is looked up by its resource name through
        // id("button").
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(id("button")).performClick();
        settle(300);
        // After the confirmation, the activity started from the home screen must be the login
        // screen again.
        assertEquals(LoginActivity.class, next(home).getClass());
    }

    /** A code the back office does not know: its refusal is shown and no profile is created. */
    @Test
    public void unknownCodeIsRefused() throws Exception {
        forget();
        // The back office knows the code "LIEN-42" and an empty map, but the screen below is given
        // "FAUX" through EXTRA_MDP, so the back office does not know the code it receives.
        bo = new BackOfficeStandIn("LIEN-42", "bo42", "Bistrot du Port", new java.util.LinkedHashMap<>());
        String url = bo.start(0);
        Activity synchro = Robolectric.buildActivity(SynchronizeApplicationActivity.class,
                new android.content.Intent().putExtra(fr.zalritia.commons.activities.synchronisation.SynchronisationView.EXTRA_MDP, "FAUX")).setup().get();
        ((EditText) synchro.findViewById(R.id.synchro_edt_url)).setText(url);
        synchro.findViewById(R.id.synchro_btn_valider).performClick();
        // A longer wait than the other steps, so that the request to the back office and the popup
        // showing its answer both have time to finish.
        settle(2000);
        TextView message = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.popup_msg);
        // The popup shows the status code and the back office's message exactly as "403 : Code de
        // liaison inconnu".
        assertEquals("403 : Code de liaison inconnu", message.getText().toString());
        // The refusal must leave no active profile behind.
        assertNull(fr.zalritia.core.profile.ProfileHolder.getActive());
    }
}
