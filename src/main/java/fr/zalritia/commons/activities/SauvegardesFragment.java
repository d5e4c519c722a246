/*
 * Builds the backups page in code, inside the view with id sauvegarde_content. It shows the last
 * backup's date, status and error, plus a "back up now" button. A backup inserts a row, then stops
 * the connector and closes the database while the archive is built in the background. Whatever the
 * outcome, rouvrir reopens the database, saves the row and restarts the connector, and only then
 * does the page update or send the archive. The popup field is shared by the callbacks and
 * onDestroy.
 */
package fr.zalritia.commons.activities;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.PopUpUploadArchive;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.core.appHealth.archives.ArchiveGenerator;
import fr.zalritia.core.appHealth.archives.UploadArchiveError;
import fr.zalritia.core.appHealth.archives.backup.SaveManager;
import fr.zalritia.core.appHealth.archives.backup.SauvegardeGenerator;
import fr.zalritia.core.appHealth.archives.backup.Sauvegardes;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.display.LMBDateFormatters;

import java.io.File;
import java.util.Date;

/**
 * The backups page: when the last backup was made and how it went, and a button to back up the
 * data now (archive built, then sent, with its progress shown).
 */
public class SauvegardesFragment {

    private final Activity activity;
    private TextView txtDerniere;
    private PopUpUploadArchive popup;

    public SauvegardesFragment(Activity activity) {
        this.activity = activity;
        // The page's layout is put in the screen right after this is built.
        new Handler(Looper.getMainLooper()).post(this::init);
    }

    private void init() {
        ViewGroup container = activity.findViewById(R.id.sauvegarde_content);
        // Without that container nothing is built.
        if (container == null) {
            return;
        }
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels for the panel padding.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        panel.setPadding(padding, padding, padding, padding);
        txtDerniere = new TextView(activity);
        panel.addView(txtDerniere);
        Button sauvegarder = new Button(activity);
        sauvegarder.setText(R.string.sauvegarder_maintenant);
        sauvegarder.setOnClickListener(v -> sauvegarder());
        panel.addView(sauvegarder);
        container.addView(panel);
        refresh();
    }

    private void refresh() {
        Sauvegardes last = SaveManager.getInstance().getLastArchive();
        String text = last == null
                ? activity.getString(R.string.aucune_sauvegarde)
                : activity.getString(R.string.derniere_sauvegarde, LMBDateFormatters.getDateAndTimeFormatter().format(last.getDate()), CommonsCore.getResourceString(activity, "sauvegarde_statut_" + last.getStatus()));
        if (last != null && last.getError() != null) {
            text += "\n" + last.getError().getDisplayMessage(activity);
        }
        txtDerniere.setText(text);
    }

    /**
     * The backup zips the database file, which is only done with the database closed (as when the
     * profile's database is opened): the connector is stopped and the database closed while the
     * archive is built, then reopened before the row is updated and the archive sent. A demo
     * profile is never backed up (no row).
     */
    @SuppressWarnings("unchecked")
    private void sauvegarder() {
        final Sauvegardes sauvegarde = SaveManager.getInstance().insertRow();
        if (sauvegarde == null) {
            new MessagePopupNice(activity.getString(R.string.error_occur), activity.getString(R.string.error)).show(activity);
            return;
        }
        popup = PopUpUploadArchive.open(activity);
        // Closed with its button once the backup has gone through or failed: the page then shows
        // how it went.
        popup.setOnDismissListener(this::refresh);
        popup.show();
        popup.onStart();
        // Read before the close, because rouvrir reopens the database from this path.
        final String path = DatabaseMaster.getInstance().getPath();
        // The connector is stopped before the database is closed under it.
        ConnecteurManager.getInstance().stop();
        DatabaseMaster.getInstance().getDatabase().close();
        ArchiveGenerator.generateArchiveFile(sauvegarde, new SauvegardeGenerator(), new ArchiveGenerator.ArchiveGeneratorListener() {
            @Override
            public ArchiveGenerator.ProgressListener getProgressListener() {
                // The generator's percentage is passed as progress out of 100.
                return pourcent -> popup.onProgressUpload(pourcent, 100);
            }

            @Override
            public void onSuccess(File archiveFile) {
                // Path and date are set before rouvrir, which writes the row with update.
                sauvegarde.setPath(archiveFile.getPath());
                sauvegarde.setDate(new Date());
                // Reopens off the UI thread; UI work is posted with runOnUiThread, so these
                // callbacks are not assumed to run on the UI thread.
                rouvrir(path, sauvegarde);
                activity.runOnUiThread(() -> {
                    popup.onArchiveOk();
                    // The popup also reports the upload's progress; when sending completes, the
                    // page text is refreshed on the UI thread.
                    SaveManager.getInstance().sendArchive(sauvegarde, archiveFile, popup, () -> activity.runOnUiThread(SauvegardesFragment.this::refresh));
                });
            }

            @Override
            public void onArchiveError(UploadArchiveError error) {
                // The error goes onto the row before rouvrir saves it, so refresh can then show
                // the error's message.
                sauvegarde.setArchiveError(error);
                rouvrir(path, sauvegarde);
                activity.runOnUiThread(() -> {
                    popup.dismiss();
                    new MessagePopupNice(activity.getString(R.string.error_occur), activity.getString(R.string.error)).show(activity);
                    refresh();
                });
            }
        });
    }

    private static void rouvrir(String path, Sauvegardes sauvegarde) {
        // The database must be open again before sauvegarde.update can write the row, and the
        // connector restarts last.
        DatabaseMaster.getInstance().setActiveDatabase(SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE));
        sauvegarde.update();
        ConnecteurManager.getInstance().restart();
    }

    public void onDestroy() {
        // Closes a popup that is still open, so it is not left over a destroyed activity.
        if (popup != null) {
            popup.dismiss();
        }
    }
}
