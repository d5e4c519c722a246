/*
 * Checks the demo "restaurante" tablet home screen under Robolectric: switching seller from the
 * header avatar, the supervisor override popup, drawer entries, the take-away and tables header
 * buttons, help and About. The private helpers drive the screen. drawer() opens the menu and reads
 * its adapter, tapMenu() and tapPopupLine() click rows found by their text, and answer() fills and
 * confirms an input dialog. Each of these except drawer() ends with a settle() call. Each test
 * starts from login() with a seller and password, and tearDown calls forget() so the session and
 * profile do not leak into the next test.
 */
package fr.zalritia.airkitchen.tablet.accueil;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fr.zalritia.airkitchen.AKCompteUserActivity;
import fr.zalritia.airkitchen.AKLaunchActivity;
import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.AKWebViewActivity;
import fr.zalritia.airkitchen.tablet.configuration.AboutAKActivity;
import fr.zalritia.airkitchen.tablet.vente.VenteActivity;
import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.activities.MenuComponent;
import fr.zalritia.commons.popup.IdentificationSuperviseurPopup;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.profile.ProfileHolder;

import static fr.zalritia.airkitchen.DemoProfile.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The tablet home (demo "restaurante"): header avatar, supervisor override, drawer, header buttons, help, about. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class AccueilActivityTest {

    @After
    public void tearDown() throws Exception {
        // Clears the demo profile and session that login() set up in the test.
        forget();
    }

    /** Opens the drawer from the header's menu button and returns its entries (null for a spacer). */
    private static List<MenuComponent> drawer(Activity home) {
        // Clicks the header's menu button on every call, so each call to drawer() or tapMenu()
        // opens the drawer again before it is read.
        home.findViewById(R.id.button_menu).performClick();
        ListView menu = home.findViewById(R.id.tablet_menu);
        List<MenuComponent> entries = new ArrayList<>();
        // Entries are read from the adapter rather than from child views, so rows count even when
        // the list has not been laid out.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) entries.add((MenuComponent) menu.getAdapter().getItem(i));
        return entries;
    }

    /**
     * Gives the label of each entry, in drawer order, so that contains() and indexOf() can compare
     * them with strings read from resources.
     */
    private static List<String> labels(List<MenuComponent> entries) {
        List<String> labels = new ArrayList<>();
        for (MenuComponent entry : entries) labels.add(entry.getLabel());
        return labels;
    }

    /** Taps the drawer row showing the given text. */
    private static void tapMenu(Activity home, int label) throws InterruptedException {
        ListView menu = home.findViewById(R.id.tablet_menu);
        // The row's position is the index of its label among the drawer labels; the row is built
        // fresh with getView so it can be clicked without being laid out.
        int i = labels(drawer(home)).indexOf(home.getString(label));
        menu.getAdapter().getView(i, null, menu).performClick();
        settle(300);
    }

    /** Taps the line of the last drop-down popup that shows the given text. */
    private static void tapPopupLine(String text) throws InterruptedException {
        // The text is found inside the content of the latest popup window the application opened,
        // which is the drop-down opened just before.
        View v = withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        settle(300);
    }

    /**
     * Types into the dialog's "popup_input" field, presses its "button" and then waits, so the
     * caller can check the toast or the session straight away.
     */
    private static void answer(AlertDialog dialog, String input) throws InterruptedException {
        ((EditText) dialog.findViewById(id("popup_input"))).setText(input);
        dialog.findViewById(id("button")).performClick();
        settle(300);
    }

    /** The avatar lists the other seller; a wrong password keeps Carmen, the right one puts Javier in session with his smaller drawer. */
    @Test
    public void switchSellerFromTheAvatar() throws Exception {
        Activity home = login("restaurante", "Carmen", "1234");
        List<String> carmen = labels(drawer(home));
        // Carmen's drawer includes configuration and statistics; later the test checks that
        // Javier's drawer lacks both.
        assertTrue(carmen.contains(home.getString(R.string.menu_conf)));
        assertTrue(carmen.contains(home.getString(R.string.menu_stats)));

        home.findViewById(R.id.layout_preview_vendeur).performClick();
        tapPopupLine("Javier");
        // "0000" is not Javier's password: the result is an "invalid password" toast, and Carmen
        // stays the current seller.
        answer(ShadowAlertDialog.getLatestAlertDialog(), "0000");
        assertEquals(home.getString(R.string.invalid_pwd), ShadowToast.getTextOfLatestToast());
        assertEquals("Carmen", VendeurHolder.getInstance().getCurrent().getPseudo());

        home.findViewById(R.id.layout_preview_vendeur).performClick();
        tapPopupLine("Javier");
        answer(ShadowAlertDialog.getLatestAlertDialog(), "5678");
        assertEquals("Javier", VendeurHolder.getInstance().getCurrent().getPseudo());
        // With the right password, the home screen starts a new AccueilActivity, and its header
        // shows the new seller's name in upper case.
        Activity again = next(home);
        assertTrue(again instanceof AccueilActivity);
        assertEquals("JAVIER", ((TextView) again.findViewById(R.id.txt_preview_nom_vendeur)).getText().toString());
        List<String> javier = labels(drawer(again));
        assertFalse(javier.contains(again.getString(R.string.menu_conf)));
        assertFalse(javier.contains(again.getString(R.string.menu_stats)));
        // Javier still sees the catalogue entry, so his drawer is smaller but not empty.
        assertTrue(javier.contains(again.getString(R.string.carte_menus)));
    }

    /**
     * Supervisor override: a right Javier holds goes through at once; for one he lacks, the popup offers only sellers holding the asked permission (Carmen, not Javier);
     * her password accepts the action and leaves Javier in session. Supervisor intervention is a licensed feature
     * (LMBVendeur.canAdminIntervenirSuperviseur) and the licence is refused here, so the app's own path refuses with a
     * toast; the popup itself is tested from behind that check.
     */
    @Test
    public void supervisorOverrideNeedsTheListedPermissions() throws Exception {
        Activity home = login("restaurante", "Javier", "5678");
        // One-element arrays give the lambda callbacks somewhere to write, because a lambda can
        // only capture effectively final locals.
        LMBVendeur[] held = {null};
        // Javier holds the line-quantity reduction right, so the callback has already run with him
        // when the next line asserts, with no settle() in between.
        PermissionsManager.getInstance().askVendeurPermissions(home, Collections.singletonList(LMBPermission.Permission.perm_reduire_qte_ligne_vente.get()), "?", (ok, v) -> held[0] = ok ? v : null);
        assertEquals("Javier", held[0].getPseudo());

        List<LMBPermission> asked = Collections.singletonList(LMBPermission.Permission.perm_supprimer_ligne_vente.get());
        boolean[] refused = {false};
        // The flag is set only when the callback reports a refusal with no seller.
        PermissionsManager.getInstance().askVendeurPermissions(home, asked, "?", (ok, v) -> refused[0] = !ok && v == null);
        settle(100);
        assertTrue(refused[0]);
        // The refusal comes with the "authorisation required" toast, because supervisor
        // intervention needs a licence this demo is refused.
        assertEquals(home.getString(R.string.autorisation_requise), ShadowToast.getTextOfLatestToast());

        LMBVendeur[] accepted = {null};
        // The popup is built directly to get past the licence check; the cast chooses the
        // PermissionsManager.OnPermissionAccepted type for the lambda.
        new IdentificationSuperviseurPopup("?", "", asked, null, (PermissionsManager.OnPermissionAccepted) (ok, v) -> accepted[0] = ok ? v : null).pop(home);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(id("btn_superviseur")).performClick();
        settle(300);
        GridView sellers = dialog.findViewById(id("login_grid_vendeurs"));
        // Only Carmen holds the line deletion right, so the supervisor grid lists her alone.
        assertEquals(1, sellers.getCount());
        assertEquals("Carmen", ((LMBVendeur) sellers.getItemAtPosition(0)).getPseudo());
        sellers.performItemClick(sellers.getChildAt(0), 0, 0);
        EditText password = dialog.findViewById(id("login_password"));
        password.setText("9999");
        // A wrong supervisor password sets an error on the field and does not call the callback.
        dialog.findViewById(id("login_connect")).performClick();
        assertNull(accepted[0]);
        assertNotNull(password.getError());
        password.setText("1234");
        dialog.findViewById(id("login_connect")).performClick();
        settle(200);
        assertEquals("Carmen", accepted[0].getPseudo());
        // The callback receives Carmen, but Javier stays the seller in session: the override
        // grants one action and does not switch the session.
        assertEquals("Javier", VendeurHolder.getInstance().getCurrent().getPseudo());
    }

    /** "Mon compte" shows the seller's account; "Quitter la démo" in the drawer, confirmed, ends the session and leaves the demo for the launch screen. */
    @Test
    public void accountPageThenLeaveTheDemo() throws Exception {
        Activity home = login("restaurante", "Carmen", "1234");
        // "Mon compte" opens AKCompteUserActivity, which shows the current seller's name.
        tapMenu(home, R.string.menu_compte_user);
        Activity compte = next(home);
        assertTrue(compte instanceof AKCompteUserActivity);
        assertEquals("Carmen", ((TextView) compte.findViewById(R.id.compte_user_nom)).getText().toString());
        tapMenu(home, R.string.menu_leave_demo);
        // Confirms the dialog that "Quitter la démo" opens.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(id("button")).performClick();
        settle(300);
        assertTrue(next(home) instanceof AKLaunchActivity);
        // Leaving the demo clears both the current seller and the active profile, and the app
        // opens AKLaunchActivity.
        assertNull(VendeurHolder.getInstance().getCurrent());
        assertNull(ProfileHolder.getInstance().getActiveProfile());
    }

    /** The drawer's foot shows licence and version; "À emporter" drops the open take-away list headed by "new sale" (which opens the sale screen); "Tables" is off without licence; help opens the web view; About shows the app texts. */
    @Test
    public void headerButtonsHelpAndAbout() throws Exception {
        Activity home = login("restaurante", "Carmen", "1234");
        // The tables button is not shown, because the licence is refused.
        assertFalse(home.findViewById(R.id.vente_menu_btn_tables).isShown());
        // The drawer's foot: licence (refused here: the lowest tier) and version.
        assertEquals(home.getString(R.string.txt_num_version, "Découverte", fr.zalritia.core.CommonsCore.getRoverCashVersion()),
                ((TextView) home.findViewById(R.id.txt_num_version_terminal)).getText().toString());
        // Opens the list of open take-away orders; its first line, "new sale", opens
        // VenteActivity.
        home.findViewById(R.id.vente_menu_btn_emporter).performClick();
        settle(500);
        tapPopupLine(home.getString(R.string.new_vente));
        assertTrue(next(home) instanceof VenteActivity);

        // The help entry opens the in-app web view instead of leaving the app.
        tapMenu(home, R.string.assistance);
        Activity web = next(home);
        assertTrue(web instanceof AKWebViewActivity);

        // No screen of the app opens "About" (no caller in the code): opened by its intent.
        Activity about = Robolectric.buildActivity(AboutAKActivity.class).setup().get();
        settle(300);
        // The About screen's version text contains the version name from AndroidUtils.
        assertTrue(((TextView) about.findViewById(R.id.txt_version)).getText().toString().contains(fr.zalritia.core.AndroidUtils.getAppVersionName()));
        // The site link opens the same web view activity as help.
        about.findViewById(R.id.txt_site).performClick();
        assertTrue(next(about) instanceof AKWebViewActivity);
    }
}
