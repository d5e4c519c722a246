/*
 * Keeps the single profile the app is working on and drives the asynchronous chain that activates
 * it. Switching or loading a profile persists the active flag across stored profiles and opens the
 * profile's database through OpenDatabaseProcess. It then runs common migrations, loads the
 * profile's data and replays pending slave-catalogue update messages. After that come archive
 * checks, module fetching and the licence request, and finally Queuer is initialised and the
 * listener is told of success. The activeProfile field is read by the later steps, so it must be
 * set before loadDatabase is called. The two overloads taking an SQLiteDatabase skip this chain
 * and apply an already-open database at once.
 */
package fr.zalritia.core.profile;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import fr.zalritia.core.ApplicationInitializer;
import fr.zalritia.core.R;
import fr.zalritia.core.account.LMBGetLicenceTask;
import fr.zalritia.core.appHealth.archives.ArchiveGenerator;
import fr.zalritia.core.appHealth.archives.archiveNF.ArchiveNFManager;
import fr.zalritia.core.appHealth.archives.backup.SaveManager;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.cache.EntrepriseCache;
import fr.zalritia.core.config.cache.UserCache;
import fr.zalritia.core.config.manager.LMBVersionning;
import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.connecteurs.esb2.LMBDaemonManager;
import fr.zalritia.core.connecteurs.esb2.LMBMessage;
import fr.zalritia.core.connecteurs.esb2.event.EventDispacher;
import fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new.LMBCatalogueEsclaveEvent;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.LMBDatabase;
import fr.zalritia.core.database.OpenDatabaseProcess;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.LogSendingProcess;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.marketPlace.modules.GetAllModules;
import fr.zalritia.core.migration.MigrationManager;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.process.animationMarketing.SynchronisationLockResult;
import fr.zalritia.core.utils.Queuer;
import fr.zalritia.tpe.utils.LockableObject;

import java.util.List;
import java.util.Map;

public class ProfileHolder {

    //Attributs statiques
    private static ProfileHolder INSTANCE;

    //Attributs privés
    private RoverCashProfile activeProfile;

    /**
     * Synchronized so concurrent first calls cannot create two holders; later calls return the
     * same instance.
     */
    public static synchronized ProfileHolder getInstance() {
        if (ProfileHolder.INSTANCE == null) {
            ProfileHolder.INSTANCE = new ProfileHolder();
        }
        return ProfileHolder.INSTANCE;
    }

    /**
     * Returns null when no profile is active, so callers must check, as the two helpers below do.
     */
    public static RoverCashProfile getActive() {
        return getInstance().getActiveProfile();
    }

    public static boolean isActiveProfileLMB() {
        RoverCashProfile activeProfile = getActive();
        return activeProfile != null && activeProfile.isLMBProfile();
    }

    public static boolean isActiveProfileDemo() {
        RoverCashProfile activeProfile = getActive();
        return activeProfile != null && activeProfile.isDemo();
    }

    public RoverCashProfile getActiveProfile() {
        return activeProfile;
    }

    /**
     * Synchronous activation with an already-open database: the field and the database master are
     * set before onProfileLaunched so the launch hook sees both, then saveDatas persists the
     * profile. No migration, catalogue replay or licence step runs here, and the stored flags of
     * other profiles are not touched.
     */
    public void setProfileActive(Context context, RoverCashProfile profile, SQLiteDatabase database) {
        activeProfile = profile;

        DatabaseMaster.getInstance().setActiveDatabase(database);
        ApplicationInitializer.getInstance().onProfileLaunched(context, activeProfile);

        activeProfile.saveDatas();
    }

    /**
     * Same as the overload above, but it first records the given version as text, so 3.5f becomes
     * "3.5", before the launch hook runs.
     */
    public void setProfileActiveForTest(Context context, RoverCashProfile profile, SQLiteDatabase database, float version) {
        activeProfile = profile;

        DatabaseMaster.getInstance().setActiveDatabase(database);
        LMBVersionning.setVersion(String.valueOf(version));
        ApplicationInitializer.getInstance().onProfileLaunched(context, activeProfile);

        activeProfile.saveDatas();
    }

    public void setProfileActive(final Context context, final RoverCashProfile profile, final ProfileLoaderListener listener) {
        // When the active profile's dbid matches the requested one, success is reported at once,
        // without onPreExecute or any reload.
        if (activeProfile != null && activeProfile.getDbid().matches(profile.getDbid())) {
            listener.onSucced();
            return;
        }
        listener.onPreExecute();
        // Rewrites the flag on every stored profile so only those isSameAs the requested one are
        // active, then persists the list so a later loadActiveProfile finds it.
        List<RoverCashProfile> allProfile = RoverCashProfiles.getAllProfiles(true);
        for (RoverCashProfile p : allProfile) {
            p.setActive(p.isSameAs(profile));
        }
        // Mapping and entity caches belong to the previous profile and are dropped before the new
        // one loads; a NullPointerException raised while clearing them is caught and the switch
        // continues.
        try {
            MappingManager.getInstance().clearMap();
            EntrepriseCache.invalidateForAllProfiles();
            UserCache.getCache().invalidate();
        }catch (NullPointerException e){
            e.getMessage();
        }
        RoverCashProfiles.saveProfiles(allProfile);


        // Must be set before loadDatabase, because the opener and the ready callback both use
        // activeProfile.
        this.activeProfile = profile;
        loadDatabase(context, listener);
    }

    private void loadDatabase(final Context context, final ProfileLoaderListener listener) {
        loadDatabase(context, null, listener);
    }

    /**
     * On success the listener gets onUpdateStarting, then common migrations run, and only when
     * they finish are the profile's data loaded and the startup tasks begun. progressListener may
     * be null, as passed by the two-argument overload.
     */
    private void loadDatabase(final Context context, ArchiveGenerator.ProgressListener progressListener, final ProfileLoaderListener listener) {
        Log_Dev.start.d(ProfileHolder.class, "loadDatabase", "Appel de loadDatabase");
        LMBDatabase.DatabaseOpenOrCreateListener openOrCreateListener = new LMBDatabase.DatabaseOpenOrCreateListener() {
            @Override
            public void onDatabaseReady(SQLiteDatabase database) {
                listener.onUpdateStarting();
                MigrationManager.executeCommons(new Runnable() {
                    @Override
                    public void run() {
                        activeProfile.loadProfileDatas(context);
                        executeStartingTasks(context, listener);
                    }
                });
            }

            @Override
            public void onFailed(final int errorCode) {
                // Toast needs a Looper thread, so it is posted to the main looper whatever thread
                // reports the failure; the listener itself is called right away on the current
                // thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.fail_load_db, Toast.LENGTH_LONG).show();
                    }
                });
                listener.onDatabaseOpeningFailed(errorCode);
            }

            @Override
            public void fatalFail() {
                listener.onFatalOpeningFail();
            }
        };
        OpenDatabaseProcess databaseProcess = new OpenDatabaseProcess(context, activeProfile, openOrCreateListener);
        databaseProcess.open(progressListener);
    }

    /**
     * Pending catalogue updates are applied first; the real startup tasks run only from the
     * continuation handed to manageSynchroCatalogue.
     */
    private void executeStartingTasks(final Context context, final ProfileLoaderListener listener) {
        manageSynchroCatalogue(new Runnable() {
            @Override
            public void run() {
                realstartingtask(context, listener);
        }
        });
    }

    private void realstartingtask(final Context context, final ProfileLoaderListener listener){
        // Runs the launch hook now that migrations and data loading are done. It checks archives,
        // with the NF archives only when the legislation is active, fetches the modules, and only
        // after that requests the licence.
        ApplicationInitializer.getInstance().onProfileLaunched(context, activeProfile);

        if (Legislation.isActive()) {
            //On verifie si on possède des archive
            ArchiveNFManager.getInstance().checkArchive();
        }

        SaveManager.getInstance().checkArchive();

        new GetAllModules().execute(new Runnable() {
            @Override
            public void run() {
                LMBGetLicenceTask.GetLicenceListener licenceListener = new LMBGetLicenceTask.GetLicenceListener() {

                    // The first failure decrements this counter and starts one more licence task,
                    // whose own listener calls finish on success and on failure alike.
                    private int retry = 5;

                    @Override
                    public void onSuccess() {
                        finish(listener);
                    }

                    @Override
                    public void onFailed() {
                        if(retry > 0){
                            retry--;
                            LMBGetLicenceTask.GetLicenceListener licenceRetryListener = new LMBGetLicenceTask.GetLicenceListener() {
                                @Override
                                public void onSuccess() {
                                    finish(listener);
                                }

                                @Override
                                public void onFailed() {
                                    finish(listener);
                                }
                            };
                            new LMBGetLicenceTask(licenceRetryListener);
                        }
                    }
                };
                new LMBGetLicenceTask(licenceListener);
            }
        });
    }

    private void manageSynchroCatalogue(Runnable runnable){
        // Picks unprocessed catalogue updates (statut = 0). With none, the continuation runs at
        // once on the calling thread; otherwise a worker thread replays them and the continuation
        // is posted to the main looper after the loop.
        List result = QueryExecutor.rawSelect("SELECT * FROM esb_reception_queue WHERE ref_msg_type = 'catalogue_esclave.update_catalogue' AND statut = 0");
        if (result.isEmpty()) {
            runnable.run();
        } else {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (Map map : (List<Map>) result) {
                        final LMBMessage message = LMBMessage.mapToMessage(map);
                        // 255 : message de verrouillage / déverrouillage de la synchronisation
                        Message lockMessage = Message.obtain(new Handler(Looper.getMainLooper()), MSMasks.SYNCHRO_LOCK, new SynchronisationLockResult(true));
                        // The lock message and the stopped log sender stay in effect until
                        // launchSynchro calls back, where both are undone.
                        RoverCashMessageService.getInstance().post(lockMessage);
                        LogSendingProcess.getInstance().stop();
                        LockableObject.start(lockTask -> {
                            LMBCatalogueEsclaveEvent catalogueEsclaveEvent = new LMBCatalogueEsclaveEvent();
                            catalogueEsclaveEvent.launchSynchro(message.getMessage(), new Runnable() {
                                @Override
                                public void run() {
                                    Message lockMessage = Message.obtain(new Handler(Looper.getMainLooper()), MSMasks.SYNCHRO_LOCK, new SynchronisationLockResult(false));
                                    RoverCashMessageService.getInstance().post(lockMessage);
                                    LogSendingProcess.getInstance().start();
                                    message.setTraited(true);
                                    // Setting statut = 1 keeps the row out of the next startup's
                                    // select. lockTask.release() comes last, so the lock is held
                                    // through this bookkeeping.
                                    QueryExecutor.rawQuery("UPDATE esb_reception_queue SET statut = 1 WHERE id = "+message.getId_message());
                                    Log_Dev.edi.d(EventDispacher.class, "launchSynchro", "Fin du traitement du message " + message.getEventName());
                                    lockTask.release();
                                }
                            });
                        });
                    }
                    // Posted once the loop has handed every message to LockableObject.start; the
                    // continuation then runs on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            runnable.run();
                        }
                    });
                }

            });
            t.start();
        }
    }

    private void finish(final ProfileLoaderListener listener) {
        // Queuer is initialised before onSucced so listeners find it ready.
        Queuer.init();
        listener.onSucced();
    }

    /**
     * Clears and persists every stored flag, stops the connectors, then drops the in-memory
     * profile and database. getActive then returns null, and the next loadActiveProfile falls
     * through to the first stored profile.
     */
    public void unselectActiveProfile() {
        List<RoverCashProfile> allProfile = RoverCashProfiles.getAllProfiles(true);
        for (RoverCashProfile p : allProfile) {
            p.setActive(false);
        }
        RoverCashProfiles.saveProfiles(allProfile);
        ConnecteurManager.getInstance().stop();
        activeProfile = null;
        DatabaseMaster.getInstance().setActiveDatabase(null);
    }

    public void loadActiveProfile(final Context context, final ProfileLoaderListener listener) {
        loadActiveProfile(context, null, listener);
    }

    public void loadActiveProfile(final Context context, ArchiveGenerator.ProgressListener progressListener, final ProfileLoaderListener listener) {
        // Already loaded: success is reported and the daemon manager restarted, with no database
        // opened.
        if (activeProfile != null) {
            listener.onSucced();
            LMBDaemonManager.getInstance().restart();
            return;
        }

        // Otherwise restores the profile whose stored flag is active and opens its database,
        // forwarding progressListener.
        List<RoverCashProfile> allProfile = RoverCashProfiles.getAllProfiles(true);
        for (RoverCashProfile p : allProfile) {
            if (p.isActive()) {
                activeProfile = p;
                loadDatabase(context, progressListener, listener);
                return;
            }
        }

        // With no flagged profile, the first entry of the list fetched with false goes through the
        // full switch; with an empty list no listener method is called.
        List<RoverCashProfile> profilesTemp = RoverCashProfiles.getAllProfiles(false);
        if (profilesTemp.size() > 0) {
            setProfileActive(context, profilesTemp.get(0), listener);
        }
    }


    /**
     * Callbacks of the loading chain: onPreExecute only on an actual switch, onUpdateStarting once
     * the database is open, then onSucced or one of the two opening failures.
     */
    public interface ProfileLoaderListener {
        void onPreExecute();
        void onUpdateStarting();
        void onDatabaseOpeningFailed(int errorCode);
        void achivementPercent(int percent);
        void onFatalOpeningFail();
        void onSucced();
    }

}
