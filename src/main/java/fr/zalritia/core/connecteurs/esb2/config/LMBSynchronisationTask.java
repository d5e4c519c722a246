/*
 * Creates the local database for a new linked profile, makes that profile active, empties the
 * tables the import will fill, then runs the full import described by the init response. Control
 * passes through nested callbacks: database creation, then profile activation, then importer.
 * Whichever step fails sends its text to the listener's onError. Progress is split: database
 * opening fills 0–20 % and the import fills 20–100 %.
 */
package fr.zalritia.core.connecteurs.esb2.config;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import fr.zalritia.core.connecteurs.esb2.state.LMBSynchronisator;
import fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new.LMBCatalogueEsclaveEvent;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.LMBDatabase;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.tpe.utils.Utils;

/**
 * Création d'un profil relié au back-office : nouvelle base, profil activé, tables à remplir
 * vidées, puis import des données envoyées par le back-office (zip de CSV décrit dans la réponse
 * d'initialisation), avec l'avancement.
 */
public class LMBSynchronisationTask {

    public interface SynchronisationListener {
        void onProgress(int percent, String etape);

        void onSuccess();

        void onError(String message);
    }

    protected final Activity activity;
    protected final RoverCashProfile profile;
    protected final JSONObject response;
    protected final SynchronisationListener listener;

    public LMBSynchronisationTask(Activity activity, RoverCashProfile profile, JSONObject response, SynchronisationListener listener) {
        this.activity = activity;
        this.profile = profile;
        this.response = response;
        this.listener = listener;
    }

    /** Vide les tables que l'import va remplir. */
    protected void deleteTables() {
        // Each entry of the response's data array names a target table, and entries with a blank
        // table are skipped; an empty array deletes nothing.
        JSONArray datas = Utils.JSONUtils.getJSONArray(response, LMBCatalogueEsclaveEvent.KEY_DATAS);
        for (int i = 0; i < datas.length(); i++) {
            String table = Utils.JSONUtils.getString(Utils.JSONUtils.getJSONObject(datas, i), "table");
            if (!Utils.isBlank(table)) {
                DatabaseMaster.getInstance().execSQL("DELETE FROM " + table);
            }
        }
    }

    public void execute() {
        listener.onProgress(0, "Création de la base");
        LMBDatabase.createNewEntreprise(activity, profile, new LMBDatabase.DatabaseOpenOrCreateListener() {
            @Override
            public void onDatabaseReady(SQLiteDatabase bdd) {
                // The handle from creation is not kept; deleteTables later reaches the database
                // through DatabaseMaster.
                bdd.close();
                ProfileHolder.getInstance().setProfileActive(activity, profile, new ProfileHolder.ProfileLoaderListener() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onUpdateStarting() {
                    }

                    @Override
                    public void onDatabaseOpeningFailed(int errorCode) {
                        listener.onError("Ouverture de la base impossible (" + errorCode + ")");
                    }

                    @Override
                    public void achivementPercent(int percent) {
                        // Opening progress is scaled into the first fifth: 100 % while opening is
                        // shown as 20 %, and 50 % as 10 %.
                        listener.onProgress(percent / 5, "Ouverture de la base");
                    }

                    @Override
                    public void onFatalOpeningFail() {
                        listener.onError("Ouverture de la base impossible");
                    }

                    @Override
                    public void onSucced() {
                        // The import starts only after activation succeeds; a failure stops the
                        // chain at onError.
                        importer();
                    }
                });
            }

            @Override
            public void fatalFail() {
                listener.onError("Création de la base impossible");
            }
        });
    }

    private void importer() {
        deleteTables();
        // The shared synchronisator's listener is replaced so per-table progress is forwarded
        // here. Its onFinished is left empty because completion is reported from the Runnable
        // below.
        LMBSynchronisator.getInstance().setListener(new LMBSynchronisator.SynchronisatorListener() {
            @Override
            public void onProgress(int percent) {
                // Maps import progress onto 20–100 %: 0 gives 20, 50 gives 60, 100 gives 100.
                listener.onProgress(20 + percent * 8 / 10, "Import des données");
            }

            @Override
            public void onFinished() {
            }
        });
        // With no archive URL in the response there is nothing to import, so success is reported
        // at once; the tables have already been emptied by then.
        if (Utils.isBlank(Utils.JSONUtils.getString(response, LMBCatalogueEsclaveEvent.KEY_URL))) {
            listener.onSuccess();
            return;
        }
        new LMBCatalogueEsclaveEvent().launchSynchroComplete(response, new Runnable() {
            @Override
            public void run() {
                // Clears the synchronisator's per-table counts and running flag before success is
                // reported.
                LMBSynchronisator.getInstance().setSynchroFinished();
                Log_Dev.edi.i(LMBSynchronisationTask.class, "importer", "Import initial terminé");
                listener.onProgress(100, "Terminé");
                listener.onSuccess();
            }
        });
    }
}
