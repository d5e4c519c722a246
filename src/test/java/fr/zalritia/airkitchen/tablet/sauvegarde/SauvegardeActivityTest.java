/*
 * Links a till to a back office built from a JSON resource, logs a seller in, opens the backups
 * page by its intent and runs two backups: one the back office accepts and one after it has been
 * stopped. The field bo is shared with tearDown, which deletes the newest backup's zip, stops the
 * connector manager and the back office, then calls forget(). A run is judged from two places: the
 * zip bytes the back office received through bo.uploads(), and the status of the newest
 * sauvegardes row. The page's status text and the latest popup are also checked.
 */
package fr.zalritia.airkitchen.tablet.sauvegarde;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import backoffice.BackOfficeStandIn;
import fr.zalritia.airkitchen.R;
import fr.zalritia.core.appHealth.archives.UploadArchiveError;
import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.database.QueryExecutor;

import static fr.zalritia.airkitchen.DemoProfile.*;
import static org.junit.Assert.*;

/** On a till linked to the back office, "Sauvegarder maintenant" zips the database and sends it; the archive lists the database; with the back office stopped, the popup and the page tell the failure. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class SauvegardeActivityTest {

    /**
     * Set by the test and read by tearDown, which stops it; uploads() returns the archives it
     * received, keyed in a map whose values are the raw zip bytes.
     */
    private BackOfficeStandIn bo;

    @After
    public void tearDown() throws Exception {
        // A failed backup keeps its zip, in a folder that outlives the test's application: a later one would reuse it.
        String zip = QueryExecutor.rawSelectValue("SELECT fichier FROM sauvegardes ORDER BY id_sauvegarde DESC LIMIT 1");
        if (zip != null) new java.io.File(zip).delete();
        ConnecteurManager.getInstance().stop();
        bo.stop();
        // forget() is also the test's first call, so the demo state is cleared at both ends of a
        // run.
        forget();
    }

    @Test
    public void backupNowZipsAndSendsTheDatabase() throws Exception {
        forget();
        // The resource is read whole and decoded as UTF-8 before it is parsed; the back office
        // serves what that JSON describes.
        bo = BackOfficeStandIn.fromJson(new JSONObject(new String(
                getClass().getResourceAsStream("/backoffice/restaurant.json").readAllBytes(), "UTF-8")));
        // bo.start(0) is handed to link with the link code; link returns the login screen the app
        // shows once the till is linked.
        Activity login = link(bo.start(0), "LIEN-42");
        GridView vendeurs = login.findViewById(R.id.login_grid_vendeurs);
        // Position 0 selects the first seller in the grid; the password below has to match that
        // seller.
        vendeurs.performItemClick(vendeurs.getChildAt(0), 0, 0);
        ((EditText) login.findViewById(R.id.login_password)).setText("1234");
        login.findViewById(R.id.login_connect).performClick();
        settle(200);
        // Moves on to the activity the login started, so the session is open before the backups
        // page is built.
        next(login);
        // The backups page has no opener in the app: opened by its intent.
        Activity page = Robolectric.buildActivity(SauvegardeActivity.class).setup().get();
        settle(300);
        tap(page, page.getString(R.string.sauvegarder_maintenant));
        // Polls for at most 100 rounds of settle(50) and stops as soon as the back office holds an
        // upload; the settle(300) after it lets the page handle the reply.
        for (int i = 0; i < 100 && bo.uploads().isEmpty(); i++) settle(50);
        settle(300);

        // Exactly one upload: a second one would mean one tap sent the archive twice.
        assertEquals(1, bo.uploads().size());
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bo.uploads().values().iterator().next()))) {
            // Each entry name is collected; getNextEntry returns null after the last entry, which
            // ends the loop.
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) names.add(e.getName());
        }
        // endsWith matches the database file whatever folder prefix the entry name carries; the
        // list of names is the failure message.
        assertTrue(names.toString(), names.stream().anyMatch(n -> n.endsWith("tmp_bdd.db")));
        // The database is open again and the row says the backup went through.
        assertEquals("ok", QueryExecutor.rawSelectValue("SELECT statut FROM sauvegardes ORDER BY id_sauvegarde DESC LIMIT 1"));
        // The page is drawn: its text, then its button.
        ViewGroup panel = (ViewGroup) ((ViewGroup) page.findViewById(R.id.sauvegarde_content)).getChildAt(0);
        // Child 1 of the panel is the button; a height above zero shows it went through layout and
        // is not just present in the tree.
        assertTrue(panel.getChildAt(1).getHeight() > 0);
        // Closes the success popup, so the ShadowDialog.getLatestDialog() call further down
        // returns the failure popup.
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();

        // With the back office stopped, the backup fails: the popup, then the page, say why.
        bo.stop();
        tap(page, page.getString(R.string.sauvegarder_maintenant));
        // Polls the newest row's statut until it reads "echec", for at most 100 rounds, because
        // the failed send ends asynchronously.
        for (int i = 0; i < 100 && !"echec".equals(QueryExecutor.rawSelectValue("SELECT statut FROM sauvegardes ORDER BY id_sauvegarde DESC LIMIT 1")); i++) settle(50);
        settle(300);
        // The expected reason is resolved with the page as context, so it uses the locale the
        // @Config qualifiers set.
        String why = UploadArchiveError.ERROR_UPLOAD.getDisplayMessage(page);
        android.app.Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) popup.findViewById(R.id.popup_msg)).getText().toString().contains(why));
        popup.findViewById(R.id.button).performClick();
        settle(200);
        // Child 0 of the panel is the status text; it has to hold both the failure label and the
        // reason shown in the popup.
        String shown = ((TextView) panel.getChildAt(0)).getText().toString();
        assertTrue(shown, shown.contains(page.getString(R.string.sauvegarde_statut_echec)) && shown.contains(why));
    }
}
