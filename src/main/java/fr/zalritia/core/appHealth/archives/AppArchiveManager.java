/*
 * Keeps a table of archive rows and moves each row through zip generation and upload, with
 * subclasses supplying the table and key names, row construction, generator, uploader, the
 * handling of each decided action, and the sendToLmb hook. checkArchiveActionToDo reads the newest
 * row and decides whether nothing, a generation or only a send is needed, and manageAction acts on
 * that decision. generateArchiveFile zips on a worker thread and stores the path and date on the
 * row, and sendArchive starts a SendingProcess that persists the row's status through transfert
 * and then ok, echec_transfert or echec. The running flag is shared by generation and sending.
 * Health is derived from the days since the newest row whose status is ok.
 */
package fr.zalritia.core.appHealth.archives;

import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.R;
import fr.zalritia.core.appHealth.AppHealthComposite;
import fr.zalritia.core.appHealth.AppHealthState;
import fr.zalritia.core.appHealth.archives.archiveNF.ArchivesNF;
import fr.zalritia.core.appHealth.archives.backup.Sauvegardes;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.InfosDeviceUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The type parameters tie a row type to its generator and uploader, so rows read from the table
 * are handed to the uploader already typed as ARCHIVE.
 */
public abstract class AppArchiveManager<ARCHIVE extends ArchivesTables, GENERATOR extends ArchiveGenerator, UPLOADER extends ArchiveUploader> extends AppHealthComposite<AppArchiveManager.ArchiveSendingListener> {

    /**
     * Only generateArchiveFile sets this to true, and it returns at once while the flag is set; a
     * generation error, updateError and onTransfertOk clear it, so after a successful generation
     * it stays set until the following send succeeds or fails.
     */
    private boolean running = false;

    private void send(ARCHIVE archive, File fileZip, UploaderListener uploaderListener) {
        // The upload type is read from the row itself, so each archive kind decides how the
        // uploader sends it.
        String uploadType = archive.getUploadType();
        getArchiveUploader().sendFile(archive, fileZip, uploadType, uploaderListener);
    }

    @Override
    public AppHealthState getHealthState() {
        int nbDaysWithoutSave = getNbDaysWithoutSave();
        // A negative count means no row has the ok status, which is reported as OK; otherwise the
        // subclass maps the day count, for example 4 days goes to getAppHealthStateFor(4).
        if (nbDaysWithoutSave >= 0) {
            return getAppHealthStateFor(nbDaysWithoutSave);
        }

        return AppHealthState.OK;
    }

    @Override
    public void repair(ArchiveSendingListener listener) {

    }

    public int getNbDaysWithoutSave() {
        ARCHIVE sauvegarde = getLastArchiveOk();
        if (sauvegarde != null) {
            Date lastDate = sauvegarde.getDate();
            // Whole days are taken by integer division of the elapsed milliseconds by 86,400,000,
            // which truncates: 47 hours since the last ok row gives 1.
            return (int) ((System.currentTimeMillis() - lastDate.getTime()) / (24 * 60 * 60 * 1000));
        }
        return -1;
    }

    public ARCHIVE getLastArchive() {
        // Newest means highest key, not latest date.
        String query = "SELECT * FROM " + getArchiveTableName() + " ORDER BY " + getArchiveKeyName() + " DESC LIMIT 1";
        return getArchive(query);
    }

    public ARCHIVE getLastArchiveOk() {
        // sqlEscapeString wraps the enum name in quotes so that it compares as an SQL string
        // literal.
        String query = "SELECT * FROM " + getArchiveTableName() + " WHERE statut = " + DatabaseUtils.sqlEscapeString(ArchivesTables.ArchiveStatut.ok.name()) + " ORDER BY " + getArchiveKeyName() + " DESC LIMIT 1";
        return getArchive(query);
    }

    public ARCHIVE getLastEchecTransfert() {
        String query = "SELECT * FROM " + getArchiveTableName() + " WHERE statut = " + DatabaseUtils.sqlEscapeString(ArchivesTables.ArchiveStatut.echec_transfert.name()) + " ORDER BY " + getArchiveKeyName() + " DESC LIMIT 1";
        return getArchive(query);
    }

    private ARCHIVE getArchive(String query) {
        List<HashMap<String, Object>> sauvegarde = QueryExecutor.rawSelect(query);
        // Only the first row of the result is used; an empty result gives null rather than an
        // exception.
        if (!sauvegarde.isEmpty()) {
            return instanciateArchiveFromMap(sauvegarde.get(0));
        }
        return null;
    }

    public void checkArchive() {
        // The decision and the reaction are split, so subclasses can act on a decision built here
        // or one they build themselves.
        manageAction(checkArchiveActionToDo());
    }

    public ARCHIVE insertRow() {
        return insertRow(SendingMode.AUTO);
    }

    public ARCHIVE insertRow(SendingMode sendingMode) {
        return insertRow(sendingMode, null);
    }

    public ARCHIVE insertRow(ArchiveActionToDo archiveActionToDo) {
        return insertRow(SendingMode.AUTO, archiveActionToDo);
    }

    public ARCHIVE insertRow(SendingMode sendingMode, ArchiveActionToDo archiveActionToDo) {
        // In a demo profile no row is written and callers receive null.
        if (ProfileHolder.isActiveProfileDemo()) { //Ne jamais sauvegarder en version démo
            Log_Dev.sauvegarde.w(getClass(), "insertRow", "Tentative de sauvegarde en mode démo");
            return null;
        }

        ARCHIVE archive = instanciateArchive(sendingMode, archiveActionToDo);

        // The generated key is stored on the archive even when negative, and the archive is
        // returned in both cases, so on failure the caller gets an object carrying a negative id.
        Long key = QueryExecutor.rawInsert(archive.getSqlTable(), archive.getContentValues());
        archive.setId(key);
        if (key < 0l) {
            Log_Dev.sauvegarde.e(this.getClass(), "insertRow", "Echec de l'insertion de la " + getArchiveTableName());
        } else {
            Log_Dev.sauvegarde.i(this.getClass(), "insertRow", getArchiveTableName() + " " + sendingMode.name() + " programmée, id : " + key);
        }
        return archive;
    }

    public void generateArchiveFile(final ARCHIVE archive, final ArchiveGenerator.ArchiveGeneratorListener listener) {
        // A call made while generation or sending is in progress returns without calling the
        // listener at all.
        if (running) return;
        running = true;
        ArchiveGenerator.generateArchiveFile(archive, getArchiveGenerator(), new ArchiveGenerator.ArchiveGeneratorListener() {

            @Override
            public void onSuccess(File file) {
                // The path and a new date are persisted before the listener hears of success;
                // running is left set here because the send that usually follows clears it.
                archive.setPath(file.getPath());
                archive.setDate(new Date());
                archive.update();
                if (listener != null) {
                    listener.onSuccess(file);
                }
            }

            @Override
            public void onArchiveError(UploadArchiveError error) {
                // The error is set on the row object but the row is not updated in the table at
                // this point.
                archive.setArchiveError(error);
                running = false;
                if (listener != null) {
                    listener.onArchiveError(error);
                }
            }

            @Override
            public ArchiveGenerator.ProgressListener getProgressListener() {
                // Without an outer listener the generator receives null, which
                // ArchiveGenerator.onProgress tolerates.
                return listener != null ? listener.getProgressListener() : null;
            }
        });
    }

    public void sendArchive(ARCHIVE archive) {
        // The file is rebuilt from the path saved on the row by generateArchiveFile.
        sendArchive(archive, new File(archive.getPath()), null, null);
    }

    public void sendArchive(ARCHIVE archive, ArchiveSendingListener<ARCHIVE> archiveSendingListener, Runnable onSuccess) {
        sendArchive(archive, new File(archive.getPath()), archiveSendingListener, onSuccess);
    }

    public void sendArchive(ARCHIVE archive, File archiveFile, ArchiveSendingListener<ARCHIVE> archiveSendingListener, Runnable onSuccess) {
        // Each call builds a new SendingProcess, so concurrent sends do not share listener or
        // callback state.
        new SendingProcess(archive, archiveFile, archiveSendingListener, onSuccess).execute();
    }

    protected ArchiveActionToDo checkArchiveActionToDo() {
        if (!needToBeCheck()) {
            Log_Dev.sauvegarde.w(getClass(), "checkArchiveActionToDo", "Pas besoins de checker les " + getArchiveTableName());
            return new ArchiveActionToDo(Action.NOTHING);
        }

        // This is the same query as getLastArchive but keeps the raw map so that the fichier
        // column can be read.
        List<HashMap<String, Object>> rows = QueryExecutor.rawSelect("SELECT * FROM " + getArchiveTableName() + " ORDER BY " + getArchiveKeyName() + " DESC LIMIT 1");
        if (!rows.isEmpty()) {
            HashMap<String, Object> map = rows.get(0);
            ARCHIVE archive = instanciateArchiveFromMap(map);
            // For a row that is not ok, the choice depends on the zip still being on disk: a row
            // whose fichier file exists yields SEND, and one whose file is gone or was never made
            // yields GENERATE.
            if (archive.getStatus() != archive.getOkStatut()) {
                // The file already exists: only the transfer is left to do
                if (new File(GetterUtil.getString(map.get("fichier"))).exists()) {
                    Log_Dev.sauvegarde.i(AppArchiveManager.class, "checkArchiveActionToDo", "SEND");
                    return new ArchiveActionToDo(Action.SEND, archive);
                }
                Log_Dev.sauvegarde.i(AppArchiveManager.class, "checkArchiveActionToDo", "GENERATE");
                return new ArchiveActionToDo(Action.GENERATE, archive);
            }
            // A newest row that is already ok, an empty table or needToBeCheck returning false all
            // lead to NOTHING.
            Log_Dev.sauvegarde.i(getClass(), "checkArchiveActionToDo", "Dernière " + getArchiveTableName() + " trouvé a pour statut OK, id " + GetterUtil.getLong(map, getArchiveKeyName()));
        } else {
            Log_Dev.sauvegarde.w(getClass(), "checkArchiveActionToDo", "Aucune " + getArchiveTableName() + " trouvé");
        }
        return new ArchiveActionToDo(Action.NOTHING);
    }

    /**
     * Carries one send attempt for one row; it mutates and persists that row, and a login error
     * can make it start a second SendingProcess for the same row.
     */
    private class SendingProcess {
        private ArchivesTables archive;
        private File archiveFile;
        private ArchiveSendingListener listener;
        private Runnable onSuccess;

        SendingProcess(ArchivesTables archive, File archiveFile, ArchiveSendingListener listener, Runnable onSuccess) {
            this.archive = archive;
            this.archiveFile = archiveFile;
            this.listener = listener;
            this.onSuccess = onSuccess;
        }

        void execute() {
            Log_Dev.sauvegarde.i(archive.getClass(), "SendingProcess.execute", "Taille de l'archive' = " +
                    InfosDeviceUtils.bytesToHuman(archiveFile.length()));

            // The transfert status is persisted before the network and file checks, so the row
            // shows an attempt in progress even if it ends at once.
            archive.setArchiveStatut(ArchivesTables.ArchiveStatut.transfert);
            archive.update();

            boolean onLigne = CommonsCore.isNetworkAvailable(CommonsCore.getContext());

            // Offline or a missing file both end the attempt before the uploader is called: status
            // echec_transfert, a matching error, the sendToLmb hook, then onFail with that error's
            // display message.
            if (!onLigne) {
                archive.setArchiveStatut(ArchivesTables.ArchiveStatut.echec_transfert);
                archive.setArchiveError(UploadArchiveError.INTERNET_NOT_AVAILABLE);
                sendToLmb((ARCHIVE) archive);

                Log_Dev.start.w(SendingProcess.class, "execute", "Pas de connection internet");
                onFail(UploadArchiveError.INTERNET_NOT_AVAILABLE.displayMessage);
            } else if (!archiveFile.exists()) {
                archive.setArchiveStatut(ArchivesTables.ArchiveStatut.echec_transfert);
                archive.setArchiveError(UploadArchiveError.ERROR_FILE_UNEXIST);
                sendToLmb((ARCHIVE) archive);

                Log_Dev.start.e(SendingProcess.class, "execute", "L'archive n'existe pas");
                onFail(UploadArchiveError.ERROR_FILE_UNEXIST.displayMessage);
            } else {
                // The KPI measure starts just before the upload and is ended only in
                // onTransfertOk.
                Log_Kpi logKpi = new Log_Kpi(Log_Kpi.KpiMetrics.ENVOI_ARCHIVE);
                send((ARCHIVE) archive, archiveFile, new UploaderListener() {
                    @Override
                    public void onStart() {
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onProgressUpload(long finish, long size) {
                        Log_Dev.start.d(SendingProcess.class, "execute.onProgressUpload", finish + " / " + size);
                        if (listener != null) {
                            listener.onProgressUpload(finish, size);
                        }
                    }

                    @Override
                    public void onUploadFail(UploadArchiveError error, String errorMessage) {
                        Log_Dev.start.w(SendingProcess.class, "execute.onUploadFail", errorMessage);
                        // Only this one error code gets its support message replaced before the
                        // row is updated.
                        if (error.getCodeError() == 5009401)
                            error.setSupportMessage(R.string.sauvegarde_actualiser);

                        // A failed upload is marked echec_transfert, while onError below marks
                        // echec; checkArchiveActionToDo treats both as not ok and picks the row up
                        // again.
                        archive.setArchiveStatut(ArchivesTables.ArchiveStatut.echec_transfert);
                        archive.setArchiveError(error);
                        sendToLmb((ARCHIVE) archive);

                        onFail(errorMessage);
                    }

                    @Override
                    public boolean mustDeleteAfterSuccess() {
                        if (listener != null) {
                            return listener.mustDeleteAfterSuccess();
                        } else {
                            return true;
                        }
                    }

                    @Override
                    public void onTransfertOk() {
                        Log_Dev.start.i(SendingProcess.class, "execute.onTransfertOk", "L'archive a été envoyée");

                        logKpi.end();

                        // The row takes its success state before the sendToLmb hook sees it, and
                        // running is cleared before the callbacks, so the onSuccess runnable can
                        // start a new generation; the runnable runs before listener.onSuccess.
                        archive.setOnSuccess();

                        sendToLmb((ARCHIVE) archive);

                        running = false;
                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                        if (listener != null) {
                            listener.onSuccess();
                        }

                        if (DebugHolder.AF.isMyTablette()) {// fake error for testing
                            archive.setArchiveError(UploadArchiveError.ERROR_LOGIN_MDP);
                            onFail("Test");
                        }
                    }

                    @Override
                    public void onError(UploadArchiveError error) {
                        Log_Dev.start.w(SendingProcess.class, "execute.onError", error.toString());
                        archive.setArchiveError(error);
                        archive.setArchiveStatut(ArchivesTables.ArchiveStatut.echec);

                        sendToLmb((ARCHIVE) archive);

                        onFail(error.displayMessage);
                    }
                });
            }
        }

        private void onFail(String errorMessage) {
            // The row is persisted and running cleared before any branching.
            updateError();

            // A login error on a row not yet forced triggers a single forced resend; if the row is
            // already forced, a Sauvegardes row is reported to the listener as success and any
            // other row as a failure, and an exception is recorded in both cases.
            if (UploadArchiveError.ERROR_LOGIN_MDP.equals(archive.getError())) {
                if (archive.isForce()) {
                    if (listener != null) {
                        if (archive instanceof Sauvegardes) {
                            listener.onSuccess();
                        } else {
                            listener.onFail(archive, errorMessage);
                        }
                    }

                    Exception exception = new Exception("End because already forced !");
                    Log_Dev.sauvegarde.e(archive.getClass(), "onErrorAccount", exception);
                    CrashlyticsUtils.recordException(exception);
                } else {
                    // During the forced resend, its start is passed to the original listener as
                    // onSuccess, its later success and onArchiveOk are passed on as well, and its
                    // failures are only logged.
                    ArchiveSendingListener<ARCHIVE> forceSendingListener = new ArchiveSendingListener<ARCHIVE>() {

                        @Override
                        public void onStart() {
                            Log_Dev.sauvegarde.i(archive.getClass(), "onFail#onFail", "Debut de l'envoi de la sauvegarde forcé");
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }

                        @Override
                        public void onProgressUpload(long finish, long size) {

                        }

                        @Override
                        public void onArchiveOk() {
                            if (listener != null) {
                                listener.onArchiveOk();
                            }
                        }

                        @Override
                        public void onSuccess() {
                            Log_Dev.sauvegarde.i(archive.getClass(), "onFail#onFail", "Succès de l'envoi de la sauvegarde forcé");
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }

                        @Override
                        public void onFail(ARCHIVE archive, String errorMessage) {
                            // The archive parameter shadows the SendingProcess field, hence the
                            // explicit outer reference.
                            Log_Dev.sauvegarde.w(SendingProcess.this.archive.getClass(), "onFail#onFail", "Echec de l'envoi de la sauvegarde forcé");
                        }

                        @Override
                        public void onFail(ARCHIVE archive, int errorCode) {
                            Log_Dev.sauvegarde.w(SendingProcess.this.archive.getClass(), "onFail#onFail", "Echec de l'envoi de la sauvegarde forcé");
                        }


                        @Override
                        public boolean mustDeleteAfterSuccess() {
                            if (listener != null) {
                                return listener.mustDeleteAfterSuccess();
                            } else {
                                return true;
                            }
                        }
                    };
                    Log_Dev.sauvegarde.e(archive.getClass(), "onErrorAccount", "start : " + archive.toJSON());
                    // Marking the row as forced before resending makes a second login error take
                    // the branch above, which limits the chain to one extra attempt.
                    archive.setForce();
                    // The resend rebuilds the file from the row's stored path, not from
                    // archiveFile.
                    sendArchive((ARCHIVE) archive, new File(archive.getPath()), forceSendingListener, null);
                }
            } else {
                if (listener != null) {
                    listener.onFail(archive, errorMessage);
                }
                // Other errors go to the listener, and a delayed error message is posted for every
                // row type except ArchivesNF.
                if (!(archive instanceof ArchivesNF)) {
                    sendError();
                }
            }
        }

        /**
         * Unlike the string variant, this posts the error message only when there is no listener.
         */
        private void onFail(int errorCode) {
            updateError();
            if (listener != null) {
                listener.onFail(archive, errorCode);
            } else {
                sendError();
            }
        }

        private void updateError() {
            archive.update();

            running = false;
            Log_Dev.sauvegarde.w(archive.getClass(), "onFail", archive.toJSON().toString());
        }

        private void sendError() {
            // A new Timer is created on each call; after 5000 ms its thread posts a Message whose
            // target is a Handler on the main looper, with what set to MSMasks.ARCHIVE, both args
            // set to -1 and the row as obj.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message msg = Message.obtain(new Handler(Looper.getMainLooper()), MSMasks.ARCHIVE, -1, -1, archive);
                    RoverCashMessageService.getInstance().post(msg);
                }
            }, 5 * 1000);
        }
    }

    /**
     * Carries a decision from checkArchiveActionToDo to manageAction and to instanciateArchive;
     * the shorter constructors chain down and leave the missing fields null.
     */
    public static class ArchiveActionToDo {
        Action action;
        ArchivesTables archive;
        InfoSup infoSup;
        String zipPath;

        public ArchiveActionToDo(Action action) {
            this(action, null);
        }

        public ArchiveActionToDo(Action action, ArchivesTables archive) {
            this(action, archive, null);
        }

        public ArchiveActionToDo(Action action, ArchivesTables archive, InfoSup infoSup) {
            this(action, archive, infoSup, null);
        }

        public ArchiveActionToDo(Action action, ArchivesTables archive, InfoSup infoSup, String zipPath) {
            this.action = action;
            this.archive = archive;
            this.infoSup = infoSup;
            this.zipPath = zipPath;
        }

        public Action getAction() {
            return action;
        }

        @SuppressWarnings("unchecked")
        public <A extends ArchivesTables> A getArchive() {
            return (A) archive;
        }

        public InfoSup getInfoSup() {
            return infoSup;
        }

        public String getZipPath() {
            return zipPath;
        }
    }

    protected abstract String getArchiveTableName();

    protected abstract String getArchiveKeyName();

    protected abstract AppHealthState getAppHealthStateFor(int nbDaysWithoutSave);

    protected abstract void manageAction(ArchiveActionToDo archiveActionToDo);

    protected abstract ARCHIVE instanciateArchiveFromMap(HashMap<String, Object> map);

    protected abstract ARCHIVE instanciateArchive(SendingMode sendingMode, ArchiveActionToDo archiveActionToDo);

    protected abstract GENERATOR getArchiveGenerator();

    protected abstract void sendToLmb(ARCHIVE archive);

    protected abstract UPLOADER getArchiveUploader();

    public abstract boolean needToBeCheck();

    /**
     * checkArchiveActionToDo only ever yields NOTHING, GENERATE or SEND; INSERT_ROW is not
     * produced by the shown code.
     */
    public enum Action {
        NOTHING,
        INSERT_ROW, GENERATE, SEND;
    }

    public enum SendingMode {
        /**
         * AUTO carries a countDown of 3 and FORCE a countDown of 1.
         */
        AUTO(3), FORCE(1);

        int countDown;

        SendingMode(int countDown) {
            this.countDown = countDown;
        }
    }

    public static class GenerateArchiveResult {
        public File archiveFile;
        public UploadArchiveError error;
    }

    public interface InfoSup{
        <T extends InfoSup> T getType();
    }

    public interface ArchiveSendingListener<ARCHIVE extends ArchivesTables> {
        /**
         * SendingProcess asks this in mustDeleteAfterSuccess and defaults to true when no listener
         * is given.
         */
        default boolean mustDeleteAfterSuccess() {
            return true;
        }

        void onStart();
        void onProgressUpload(long finish, long size);
        void onArchiveOk();

        void onSuccess();

        void onFail(ARCHIVE archive, String errorMessage);

        void onFail(ARCHIVE archive, int errorCode);
    }
}
