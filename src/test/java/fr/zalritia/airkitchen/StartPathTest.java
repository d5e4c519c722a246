/*
 * Walks the first start of the app through real screens under Robolectric, following each started
 * intent with follow. One test creates a demo profile from the launch screen and checks the
 * login's password handling. It then reaches the home and checks that a second start lands on the
 * login. The other test drives account sign-up against a BackOfficeStandIn whose URL is placed in
 * ROVERCASH_SERVER_URL. Profile state is cleared before each test and after it.
 */
package fr.zalritia.airkitchen;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backoffice.BackOfficeStandIn;
import fr.zalritia.airkitchen.tablet.accueil.AccueilActivity;
import fr.zalritia.airkitchen.tablet.launch.LaunchCreationCompteActivity;
import fr.zalritia.commons.activities.configuration.DemoStartActivity;
import fr.zalritia.commons.activities.login.LoginActivity;
import fr.zalritia.commons.graphics.typeface.EditTextHintTopCompoundView;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.profile.ProfileHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the launcher: the launch screen, a demo profile created from the asset
 * database and the demo's SQL, a seller login (a wrong password is refused), then the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class StartPathTest {

    /**
     * The screen that follow last advanced to, shared by follow and the tests.
     */
    private Activity current;

    @After
    public void tearDown() throws Exception {
        DemoProfile.forget();
    }

    @Test
    public void launcherDemoLoginThenHome() throws Exception {
        // Forgetting first makes the launcher show the launch screen, even when an earlier test
        // left a profile active.
        DemoProfile.forget();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        current = Robolectric.buildActivity(AirKitchenPremiereActivity.class, main).setup().get();
        follow();
        assertEquals(AKLaunchActivity.class, current.getClass());

        current.findViewById(R.id.launch_btn_demo).performClick();
        follow();
        assertEquals(DemoStartActivity.class, current.getClass());
        // Waits 8 s for the demo list to load, then expects exactly two visible download tiles.
        settle(8000);
        List<View> demos = shown(current.getWindow().getDecorView(), R.id.vignette_demo_download, new ArrayList<>());
        assertEquals("the two default demos", 2, demos.size());
        demos.get(0).performClick();
        // Creating the profile from the demo takes a while. Afterwards the login is open, a
        // profile is active and the articles table is not empty.
        settle(15000);
        follow();
        assertEquals(LoginActivity.class, current.getClass());
        assertNotNull(ProfileHolder.getActive());
        assertTrue("demo articles loaded", QueryExecutor.getCountOf("articles", "") > 0);

        GridView sellers = current.findViewById(R.id.login_grid_vendeurs);
        sellers.performItemClick(sellers.getChildAt(0), 0, 0);
        EditText password = current.findViewById(R.id.login_password);
        // 9999 is refused: the screen stays on the login and the password field shows an error.
        password.setText("9999");
        current.findViewById(R.id.login_connect).performClick();
        follow();
        assertEquals(LoginActivity.class, current.getClass());
        assertNotNull(password.getError());

        password.setText("1234");
        current.findViewById(R.id.login_connect).performClick();
        settle(2000);
        follow();
        assertEquals(AccueilActivity.class, current.getClass());
        boolean newSaleTile = false;
        // The home must show a visible tile whose label is the new_vente string.
        for (View tile : shown(current.getWindow().getDecorView(), R.id.txt_option_accueil_libelle, new ArrayList<>())) {
            newSaleTile |= ((TextView) tile).getText().toString().equals(current.getString(R.string.new_vente));
        }
        assertTrue(newSaleTile);

        // A second start goes straight to login on the same profile.
        current = Robolectric.buildActivity(AirKitchenPremiereActivity.class, main).setup().get();
        follow();
        assertEquals(LoginActivity.class, current.getClass());
    }

    /** Account sign-up: the launch screen's form flags every blank field and sends nothing; a new mail creates the account on the sign-up stand-in and the launch screen asks for the synchronisation code; a used mail, then no server, show their message on the refilled form; "me connecter" goes to the code too. */
    @Test
    public void launcherCreatesAccountThenAsksSynchroCode() throws Exception {
        DemoProfile.forget();
        BackOfficeStandIn bo = new BackOfficeStandIn("", "", "", new java.util.LinkedHashMap<>());
        RoverCashVariableInstance.ROVERCASH_SERVER_URL.set(bo.start(0));
        try {
            current = Robolectric.buildActivity(AirKitchenPremiereActivity.class).setup().get();
            follow();
            Activity launch = current;
            launch.findViewById(R.id.launch_btn_compte).performClick();
            // The form is started for a result, so its intent is taken from the pending result
            // request.
            Intent request = shadowOf(launch).getNextStartedActivityForResult().intent;
            Activity form = Robolectric.buildActivity(LaunchCreationCompteActivity.class, request).setup().get();
            int[] fields = {R.id.champ_entreprise_creation_compte, R.id.champ_nom_creation_compte, R.id.champ_prenom_creation_compte, R.id.champ_mail_creation_compte};
            form.findViewById(R.id.btn_creer_compte).performClick();
            settle(1500);
            // Child 1 of each compound field is the EditText that carries the error. With every
            // field blank, each shows one, and the form stays open.
            for (int field : fields) assertNotNull(((EditText) ((ViewGroup) form.findViewById(field)).getChildAt(1)).getError());
            assertFalse("nothing sent", form.isFinishing());

            String[] values = {"Bistrot du Port", "Lopez", "Carmen", "carmen@bistrot.test"};
            for (int i = 0; i < 4; i++) ((EditTextHintTopCompoundView) form.findViewById(fields[i])).setText(values[i]);
            form.findViewById(R.id.btn_creer_compte).performClick();
            settle(2000);
            assertTrue(form.isFinishing());
            // The form's result code is passed back. The launch screen then opens a popup with a
            // code entry.
            shadowOf(launch).receiveResult(request, shadowOf(form).getResultCode(), null);
            assertNotNull("code entry", org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.popup_input));

            form = Robolectric.buildActivity(LaunchCreationCompteActivity.class, request).setup().get();
            for (int i = 0; i < 4; i++) ((EditTextHintTopCompoundView) form.findViewById(fields[i])).setText(values[i]);
            String[] messages = {form.getString(R.string.creation_compte_mail_existant, values[3]), form.getString(R.string.creation_compte_sans_connexion)};
            for (String message : messages) {
                form.findViewById(R.id.btn_creer_compte).performClick();
                settle(2000);
                assertEquals(message, ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.popup_msg)).getText().toString());
                for (int i = 0; i < 4; i++) assertEquals(values[i], ((EditTextHintTopCompoundView) form.findViewById(fields[i])).getText());
                bo.stop();
            }
            // The "me connecter" link also closes the form with RESULT_OK.
            form.findViewById(R.id.txt_connecter).performClick();
            assertTrue(form.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        } finally {
            bo.stop();
            RoverCashVariableInstance.ROVERCASH_SERVER_URL.set("");
        }
    }

    /**
     * Unlike DemoProfile.settle, settle(0) runs no round, and there is no final idle. Each round
     * moves the clock and sleeps 50 ms.
     */
    private void settle(int millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /**
     * Up to 10 hops, each after a 300 ms settle. It stops at the first screen that starts nothing.
     */
    private void follow() throws Exception {
        for (int i = 0; i < 10; i++) {
            settle(300);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) next = shadowOf(current).getNextStartedActivity();
            if (next == null || next.getComponent() == null) return;
            current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /**
     * Collects every shown view with the id, depth first, into the list it is given, and returns
     * that list.
     */
    private static List<View> shown(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown()) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shown(((ViewGroup) view).getChildAt(i), id, found);
        }
        return found;
    }
}
