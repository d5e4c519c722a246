/*
 * Runs a list of start-up tasks strictly one after the other on a single background thread, and
 * reports to a listener on the main thread. execute copies the list and posts the task count.
 * runNext then ties each task's end() to starting the next index, so a task is queued only after
 * the previous one ends, whether end() is called inside doExecute or later from a callback.
 * Listener calls are posted in order: setMax, then currentTask and notifyProgress for each task,
 * then end. A task that never calls end() stops the chain at that task.
 */
package fr.zalritia.commons;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.internet.NetworkChangeReceiver;
import fr.zalritia.core.logger.LogSendingProcess;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.peripherique.PeripheriquesDeviceInitialisor;
import fr.zalritia.core.printer.ticket_modele.TicketModelManager;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the start-up tasks one after the other off the main thread (each says when it is done
 * with end()), and reports the progress to the loading screen on the main thread.
 */
public class InitTasksManager {

    public interface TaskListener {
        void setMax(int max);

        void currentTask(String taskName);

        void notifyProgress();

        void end();
    }

    /**
     * One thread serves every task, so no two doExecute bodies ever run at the same time.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(List<InitTask> tasks, TaskListener listener) {
        // Copied, so changes made to the caller's list after the call cannot shift the indexes
        // during the run.
        final List<InitTask> queue = new ArrayList<>(tasks);
        final Handler main = new Handler(Looper.getMainLooper());
        // Posted rather than called, so setMax reaches the listener on the main thread before the
        // first currentTask, which is posted after it.
        main.post(() -> listener.setMax(queue.size()));
        runNext(queue, 0, listener, main);
    }

    private static void runNext(final List<InitTask> queue, final int index, final TaskListener listener, final Handler main) {
        // Reached after the last task, or at once for an empty list; an empty list gives setMax(0)
        // followed directly by end.
        if (index >= queue.size()) {
            main.post(listener::end);
            return;
        }
        final InitTask task = queue.get(index);
        // Set before the task is queued, so an end() called straight from doExecute finds it.
        // runNext then runs on whichever thread called end(), and it only posts and queues work.
        task.onEnd = () -> {
            // Posted before the next task's currentTask, so the listener sees each step's progress
            // before the next step's name.
            main.post(listener::notifyProgress);
            runNext(queue, index + 1, listener, main);
        };
        main.post(() -> listener.currentTask(task.getName()));
        EXECUTOR.execute(() -> {
            Log_Dev.start.d(InitTasksManager.class, "execute", "Tâche d'init : " + task.getClass().getSimpleName());
            try {
                task.doExecute();
            } catch (RuntimeException e) {
                Log_Dev.start.e(InitTasksManager.class, "execute", "Échec de la tâche " + task.getClass().getSimpleName(), e);
                // If the task had already called end() before it threw, this second call does
                // nothing, because of the ended flag.
                task.end();
            }
        });
    }

    /**
     * One start-up step; doExecute must end with end(), at once or from a callback.
     */
    public abstract static class InitTask {

        private final String name;
        /**
         * Set by runNext before the task is queued, and read in end().
         */
        private Runnable onEnd;
        /**
         * Guards against a second end(), from two listener callbacks for instance, which would
         * otherwise start the next task twice.
         */
        private boolean ended = false;

        public InitTask(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        protected abstract void doExecute();

        /**
         * Synchronized together with the flag, so two threads calling end() at the same moment
         * still move the chain on only once.
         */
        protected synchronized void end() {
            if (ended) {
                return;
            }
            ended = true;
            if (onEnd != null) {
                onEnd.run();
            }
        }
    }

    /**
     * Network state follow-up of the whole app.
     */
    public static class SystemInit extends InitTask {
        private final Activity activity;

        public SystemInit(Activity activity) {
            super(activity.getString(R.string.init_systeme));
            this.activity = activity;
        }

        @Override
        protected void doExecute() {
            // Registered with the application context rather than the activity, so the
            // registration is not tied to the loading screen.
            NetworkChangeReceiver.registerReceiver(activity.getApplicationContext());
            end();
        }
    }

    /**
     * Notes the version now running; a change of version is logged.
     */
    public static class VersionInit extends InitTask {
        private static final String PREF_LAST_VERSION = "last_app_version";

        public VersionInit(Context context) {
            super(context.getString(R.string.init_version));
        }

        @Override
        protected void doExecute() {
            String version = CommonsCore.getRoverCashVersion();
            String last = CommonsCore.getSharedPreferences().getString(PREF_LAST_VERSION, "");
            // The preference is written only when the version differs, so a start with an
            // unchanged version writes nothing.
            if (!version.equals(last)) {
                Log_Dev.start.i(InitTasksManager.class, "VersionInit", "Nouvelle version : " + last + " -> " + version);
                CommonsCore.getSharedPreferences().edit().putString(PREF_LAST_VERSION, version).apply();
            }
            end();
        }
    }

    /**
     * Checks the device can take the app's data (storage).
     */
    public static class CheckUpdates extends InitTask {
        private final Context context;

        public CheckUpdates(Context context) {
            super(context.getString(R.string.init_verifications));
            this.context = context;
        }

        @Override
        protected void doExecute() {
            // Only logs a warning; start-up continues even when storage is nearly full.
            if (CommonsCore.diskIsFull(context)) {
                Log_Dev.start.w(InitTasksManager.class, "CheckUpdates", "Espace de stockage presque plein");
            }
            end();
        }
    }

    /**
     * Finds the devices built into the terminal (printer of the model...).
     */
    public static class TerminalInit extends InitTask {
        private final Context context;

        public TerminalInit(Context context) {
            super(context.getString(R.string.init_terminal));
            this.context = context;
        }

        @Override
        protected void doExecute() {
            PeripheriquesDeviceInitialisor.initModelDevices(context);
            end();
        }
    }

    /**
     * Opens the active profile's database (migrations included).
     */
    public static class ProfileLoader extends InitTask {
        private final Activity activity;

        public ProfileLoader(Activity activity) {
            super(activity.getString(R.string.init_profil));
            this.activity = activity;
        }

        @Override
        protected void doExecute() {
            // end() is called from the loader's callbacks, not here, so the next task waits until
            // the opening has succeeded or failed.
            ProfileHolder.getInstance().loadActiveProfile(activity, new ProfileHolder.ProfileLoaderListener() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onUpdateStarting() {
                }

                @Override
                public void onDatabaseOpeningFailed(int errorCode) {
                    // A failed opening still ends the task, so start-up goes on; the later tasks
                    // check for an active profile before they act.
                    Log_Dev.start.e(InitTasksManager.class, "ProfileLoader", "Ouverture de la base impossible : " + errorCode);
                    end();
                }

                @Override
                public void achivementPercent(int percent) {
                }

                @Override
                public void onFatalOpeningFail() {
                    Log_Dev.start.e(InitTasksManager.class, "ProfileLoader", "Échec fatal à l'ouverture de la base");
                    end();
                }

                @Override
                public void onSucced() {
                    end();
                }
            });
        }
    }

    /**
     * Loads the ticket models of the open profile.
     */
    public static class InitTicketModelManagerTask extends InitTask {
        public InitTicketModelManagerTask() {
            super(CommonsCore.getResourceString(R.string.init_modeles_ticket));
        }

        @Override
        protected void doExecute() {
            // Skipped when no profile is active; end() is still called, so the chain goes on.
            if (ProfileHolder.getActive() != null) {
                TicketModelManager.getAllTicketModel(TicketModelManager.getInstance().getCaisseTicketModelType());
            }
            end();
        }
    }

    /**
     * Starts sending the logs of the open profile.
     */
    public static class InitLogSenderManagerTask extends InitTask {
        public InitLogSenderManagerTask() {
            super(CommonsCore.getResourceString(R.string.init_logs));
        }

        @Override
        protected void doExecute() {
            // The same guard as the ticket models: with no active profile nothing starts, but the
            // task still ends.
            if (ProfileHolder.getActive() != null) {
                LogSendingProcess.getInstance().start();
            }
            end();
        }
    }

    /**
     * Sets up the fiscal record (NF525) of the open profile.
     */
    public static class InitNFTask extends InitTask {
        public InitNFTask() {
            super(CommonsCore.getResourceString(R.string.init_nf525));
        }

        @Override
        protected void doExecute() {
            // The result of getInstance is not kept. The call is made only when a profile is open
            // and the legislation is active.
            if (ProfileHolder.getActive() != null && Legislation.isActive()) {
                Legislation.getInstance();
            }
            end();
        }
    }
}
