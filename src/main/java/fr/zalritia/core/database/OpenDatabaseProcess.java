/*
 * Opens the profile's SQLite database file, allowing up to three attempts, and hands the ready
 * handle to a DatabaseOpenOrCreateListener. open builds the path. openningDatabaseProcess opens
 * the file, runs LMBDatabase.manageUpdates and registers the handle with DatabaseMaster, unless
 * the master already holds a database at that path. When archive management is on and SaveManager
 * asks for a GENERATE action, generateArchive closes the database and builds the archive, then
 * onArchiveGenerated reopens and re-registers it before signalling readiness. The shared database
 * field carries the handle across these steps, and connectors are stopped while the file is closed
 * and restarted once it is ready.
 */
package fr.zalritia.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.appHealth.archives.AppArchiveManager;
import fr.zalritia.core.appHealth.archives.ArchiveGenerator;
import fr.zalritia.core.appHealth.archives.UploadArchiveError;
import fr.zalritia.core.appHealth.archives.backup.SauvegardeGenerator;
import fr.zalritia.core.appHealth.archives.backup.Sauvegardes;
import fr.zalritia.core.appHealth.archives.backup.SaveManager;
import fr.zalritia.core.config.cache.EntrepriseCache;
import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.profile.RoverCashProfile;

import java.io.File;
import java.util.Date;

public class OpenDatabaseProcess {

    /**
     * Receives readiness, the attempts left after each failure, and the final failure; the ready
     * callback is posted to the main looper except after archive generation, where it runs inside
     * the generator's callback.
     */
    private LMBDatabase.DatabaseOpenOrCreateListener listener;
    private Context context;
    /**
     * Current handle; it is replaced by the handle returned from manageUpdates and again on reopen
     * after archiving, so each step must read this field rather than keep an earlier reference.
     */
    private SQLiteDatabase database;
    private RoverCashProfile profile;
    /**
     * When false, a GENERATE action reported by SaveManager is ignored and the database is
     * reported ready straight away.
     */
    private boolean manageArchive;

    /**
     * Defaults to managing archives.
     */
    public OpenDatabaseProcess(Context context, RoverCashProfile profile, LMBDatabase.DatabaseOpenOrCreateListener listener){
        this(context, profile, true, listener);
    }

    public OpenDatabaseProcess(Context context, RoverCashProfile profile, boolean manageArchive, LMBDatabase.DatabaseOpenOrCreateListener listener){
        this.context = context;
        this.profile = profile;
        this.manageArchive = manageArchive;
        this.listener = listener;
    }

    public void open(){
        open(null);
    }

    /**
     * The file lives at <dataDir>/databases/<dbid>.db and the process gets three attempts in
     * total; the progress listener only reaches the first attempt, because retries use the
     * overload without it.
     */
    public void open(ArchiveGenerator.ProgressListener listener){
        String path = profile.getDbid() + ".db";
        path = context.getApplicationInfo().dataDir+"/databases/"+path;
        Log_Dev.start.i(OpenDatabaseProcess.class, "open", "Debut du processus d'ouverture de la bdd path :"+path + " thread + " + Thread.currentThread().getName());
        openningDatabaseProcess(path, 3, listener);
    }

    private void openningDatabaseProcess(final String path, int tries){
        openningDatabaseProcess(path, tries, null);
    }

    private void openningDatabaseProcess(final String path, final int tries, final ArchiveGenerator.ProgressListener listener){
        try {
            Log_Dev.start.i(OpenDatabaseProcess.class, "openningDatabaseProcess", "Ouverture de la base de donnée thread + " + Thread.currentThread().getName());
            // Throws if the file cannot be opened read-write, which sends control to the retry
            // logic below.
            database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);

            // If DatabaseMaster already holds a database at the same path, updates and the archive
            // check are skipped and only readiness is reported, with the newly opened handle.
            if(DatabaseMaster.getInstance().getDatabase() != null && DatabaseMaster.getInstance().getPath().matches(database.getPath())) {
                Log_Dev.start.i(getClass(), "openningDatabaseProcess", "MYTEST - La bdd est dèjà chargée");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Log_Dev.start.i(OpenDatabaseProcess.class, "openningDatabaseProcess", "Fin du processus d'ouverture de la bdd thread + " + Thread.currentThread().getName());
                        OpenDatabaseProcess.this.listener.onDatabaseReady(database);
                        ConnecteurManager.getInstance().restart();
                    }
                });
            }else {
                // Updates run before registration, so DatabaseMaster receives the updated handle
                // rather than the one first opened.
                database = LMBDatabase.manageUpdates(database);
                DatabaseMaster.getInstance().setActiveDatabase(database);

                AppArchiveManager.ArchiveActionToDo actionToDo = SaveManager.getInstance().checkArchiveActionToDo();

                if (manageArchive && actionToDo.getAction() == AppArchiveManager.Action.GENERATE) {
                    Log_Dev.start.i(OpenDatabaseProcess.class, "openningDatabaseProcess", "Une archive doit être généré thread + " + Thread.currentThread().getName());
                    // Readiness is reported by onArchiveGenerated once the archive attempt
                    // finishes, not here.
                    generateArchive((Sauvegardes) actionToDo.getArchive(), listener);
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Log_Dev.start.i(OpenDatabaseProcess.class, "openningDatabaseProcess", "Fin du processus d'ouverture de la bdd thread + " + Thread.currentThread().getName());
                            OpenDatabaseProcess.this.listener.onDatabaseReady(database);
                            ConnecteurManager.getInstance().restart();
                        }
                    });
                }
            }
        }catch (final Exception e){
            // Each failure uses up one attempt: starting from 3, failures report 2 and then 1 to
            // onFailed, and the third failure reaches 0 and calls fatalFail.
            final int finalCount = tries-1;
            Log_Dev.init.e(getClass(), "openningDatabaseProcess", e.getMessage());
            if(finalCount > 0) {
                this.listener.onFailed(finalCount);
                // The retry is posted to the main looper after 10000 ms, so later attempts run on
                // the main thread whichever thread made the first one.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openningDatabaseProcess(path, finalCount);
                    }
                }, (1000 * 10));
            } else{
                this.listener.fatalFail();
                // A handle can exist here if opening succeeded but a later step threw; connectors
                // are stopped before it is closed.
                if(database != null){
                    ConnecteurManager.getInstance().stop();
                    database.close();
                }
            }
        }
    }

    /**
     * EntrepriseCache is loaded while the database is still open; connectors are then stopped and
     * the database closed, so the archive is built while this process holds no open handle on the
     * file.
     */
    private void generateArchive(final Sauvegardes save, final ArchiveGenerator.ProgressListener progressListener){
        EntrepriseCache.load();
        ConnecteurManager.getInstance().stop();

        database.close();
        Log_Dev.start.d(OpenDatabaseProcess.class, "generateArchive", "Fermeture de la base de donnée");
        ArchiveGenerator.generateArchiveFile(save, new SauvegardeGenerator(), new ArchiveGenerator.ArchiveGeneratorListener() {
            @Override
            public void onSuccess(File file) {
                save.setPath(file.getPath());
                save.setDate(new Date());
                onArchiveGenerated(save);
            }

            @Override
            public void onArchiveError(UploadArchiveError e) {
                save.setArchiveError(e);
                onArchiveGenerated(save);
            }

            @Override
            public ArchiveGenerator.ProgressListener getProgressListener() {
                return progressListener;
            }
        });
    }

    private void onArchiveGenerated(final Sauvegardes save) {
        // Reopens at the closed handle's path and registers the new handle before recording the
        // save; the ready callback here is called directly rather than posted to the main looper.
        database = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        DatabaseMaster.getInstance().setActiveDatabase(database);
        save.update();
        Log_Dev.start.d(OpenDatabaseProcess.class, "onArchiveGenerated", "Fin du processus d'ouverture de la bdd");
        listener.onDatabaseReady(database);
        ConnecteurManager.getInstance().restart();
    }

}
