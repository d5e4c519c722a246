/*
 * A persistent retry queue for background tasks, backed by two SQLite tables. queuer_tasks holds
 * one row per task and its final status. queuer_tasks_file holds one row per attempt. queue stores
 * a task and runs it at once. A single worker thread from start polls for due attempts, runs them
 * and sleeps, and stops once no task is pending. Task.run asks the subclass's prepareRequest
 * whether to send and then calls execute. The subclass must call onEnd, which records the result
 * and either closes the task or queues a delayed new attempt. init must run before start, because
 * the worker loop reads manager.
 */
package fr.zalritia.core.utils;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;

import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Objet permettant de gérer facilement l'envoi des tâches dans une autre
 * thread en essayant de les renvoyer tant que l'opération répond en erreur.
 * <p/>
 * <ul>
 * <li>Un objet Queuer a pour but de traîter une tache liée au modèle</li>
 * <li>Les Queuer doivent avoir un objet serialisé pour être enregistré en base</li>
 * </ul>
 */
public class Queuer {

    /**
     * Created once by init and never cleared, so later init calls return at once.
     */
    private static Queuer.QueuerManager manager;
    /**
     * Non-null while a worker is running. start checks it and the worker clears it, both under the
     * Queuer class lock, so at most one worker is started from here at a time.
     */
    private static Thread thread;

    /**
     * Ajoute la tâche envoyée en paramètre à la file d'attente.
     * Permet de garder active la thread où est tourne l'opération
     *
     * @param task
     */
    public static void queue(Task task) {
        init();
        Date date = new Date();

        // The params text is computed once and stored in both the task row and the attempt row.
        final String params = task.paramsToJSON().toString();
        // id keeps its default -1 until the task row is inserted. A retry coming from onEnd
        // already has an id, so it only gets a new attempt row and is not run here. The worker
        // runs it once its date_envoi has passed.
        boolean insert = (task.id < 0);
        if (insert) {
            ContentValues queuer = new ContentValues();
            queuer.put("class_name", task.getClass().getName());
            queuer.put("date_insertion", LMBDateFormatters.getFormatterForRequest().format(date));
            queuer.put("params", params);
            task.id = DatabaseMaster.getInstance().insert("queuer_tasks", null, queuer);
            // A first attempt is due now. For retries, onEnd sets dateEnvoi to a future time
            // before calling queue.
            task.dateEnvoi = date;
        }

        ContentValues queuerFile = new ContentValues();
        queuerFile.put("id_task", task.id);
        queuerFile.put("class_name", task.getClass().getName());
        queuerFile.put("date_envoi", LMBDateFormatters.getFormatterForRequest().format(task.dateEnvoi));
        queuerFile.put("params", params);
        queuerFile.put("response", "");
        long idFile = DatabaseMaster.getInstance().insert("queuer_tasks_file", null, queuerFile);
        if (insert) {
            task.idFile = idFile;
            // A new task's first attempt runs right away on the caller's thread, not on the
            // worker.
            task.run();
        }
        // Restarts the worker in case it exited after init found it running.
        start();

    }

    /**
     * Prépare le démarrage d'un Queuer
     */
    public static void init() {
        if (manager != null) {
            return;
        }
        manager = new QueuerManager();
        manager.init();
        // Starting here lets attempts left pending in the database from earlier runs be picked up.
        start();
    }

    /**
     * Démare la thread + la met en attente si necessaire
     */
    private static synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = fr.zalritia.tpe.utils.Utils.ThreadUtils.createAndStart(Queuer.class, "start", new Runnable() {

            @Override
            public void run() {
                while (!manager.isEmpty()) {
                    List<Task> tasks = manager.getNextTasks();
                    // The worker sleeps for the shortest delay in the batch. Tasks with delays of
                    // 60000 and 30000 give a 30000 ms sleep.
                    int delay = Integer.MAX_VALUE;
                    if (!tasks.isEmpty()) {
                        for (Task task : tasks) {
                            if (delay > task.getDelay()) {
                                delay = task.getDelay();
                            }
                            task.run();
                        }
                    } else {
                        // With nothing due (for example, only retries scheduled in the future),
                        // the worker waits TIME_WAIT_QUEUER, which is 60000 ms.
                        delay = Task.TIME_WAIT_QUEUER;
                    }
                    AndroidUtils.sleep(delay);
                }
                // Cleared under the same lock as start, so a concurrent start either sees the
                // running thread or launches a new one.
                synchronized (Queuer.class) {
                    thread = null;
                }
            }

        });
    }

    /**
     * The callback a Task's prepareRequest uses to tell run whether to go on with execute.
     */
    public static interface PrepareRequestListener {

        void shouldSend(PREPARE_RESULT result);

    }

    /**
     * In run, OK calls execute. KO ends the attempt as a failure with retry. FATAL ends it with
     * success = true, so the task is marked done and not retried.
     */
    public enum PREPARE_RESULT {
        OK, KO, FATAL
    }

    private static class QueuerManager {

        private void init() {

            try {
                QueryExecutor.rawQuery("CREATE TABLE IF NOT EXISTS 'queuer_tasks' ('id_task' INTEGER PRIMARY KEY AUTOINCREMENT, 'class_name' TEXT, 'date_insertion' TEXT, 'params' TEXT, 'success' INTEGER)");
                QueryExecutor.rawQuery("CREATE TABLE IF NOT EXISTS 'queuer_tasks_file' ('id_task_file' INTEGER PRIMARY KEY AUTOINCREMENT, 'id_task' INTEGER, 'class_name' TEXT, 'date_envoi' TEXT, 'params' TEXT, 'success' INTEGER)");
            } catch (Exception e) {
                e.printStackTrace();
            }

            //corrige au cas où les tâches aient été lancées trop rapidement -> passe les tâches success = -1 à success = NULL
            try {
                // Attempts marked -1 were started but never reached onEnd. Putting them back to
                // NULL lets getNextTasks pick them again.
                QueryExecutor.rawQuery("UPDATE queuer_tasks_file SET success = NULL WHERE success = -1");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                // If a column with the quoted name shown exists, the table is rebuilt by rename,
                // create, copy and drop, in that order, so that rows are copied before the old
                // table is dropped. Otherwise a response column is added if it is absent. Only
                // SQLiteException is caught here.
                if (fr.zalritia.core.database.QueryExecutor.tableHasColumn("queuer_tasks_file", "‘response’")) {

                    QueryExecutor.rawQuery("ALTER TABLE queuer_tasks_file RENAME TO queuer_tasks_file_old");
                    QueryExecutor.rawQuery("CREATE TABLE queuer_tasks_file \n" +
                            " ( " +
                            " id_task_file INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            " id_task INTEGER, " +
                            " class_name TEXT, " +
                            " date_envoi TEXT, " +
                            " params TEXT, " +
                            " success INTEGER, " +
                            " response TEXT default 'NO_RESPONSE'" +
                            "  )");
                    QueryExecutor.rawQuery("INSERT INTO queuer_tasks_file (id_task_file, id_task, class_name, date_envoi, params, success, response) " +
                            " SELECT id_task_file, id_task, class_name, date_envoi, params, success, ‘response’ from queuer_tasks_file_old");
                    QueryExecutor.rawQuery("DROP TABLE queuer_tasks_file_old");
                } else if (!fr.zalritia.core.database.QueryExecutor.tableHasColumn("queuer_tasks_file", "response")) {
                    QueryExecutor.rawQuery("ALTER TABLE queuer_tasks_file ADD COLUMN response TEXT default NO_RESPONSE");
                }
            }catch (SQLiteException e){
                e.printStackTrace();
            }
        }

        /**
         * Renvoie un tableau contenant toutes les Task restantes qui n'ont pas encore
         * été éxécutée.
         */
        private List<Task> getNextTasks() {
            List<Task> tasks = new ArrayList<Task>();
            // Selects only attempts that are not started (success NULL) and whose date_envoi has
            // passed. Running (-1) and finished (0 or 1) attempts are excluded. Both sides go
            // through SQLite DATETIME, so the request formatter's text must be a format DATETIME
            // can parse.
            List<HashMap<String, Object>> mapList = QueryExecutor.rawSelect("SELECT * FROM queuer_tasks_file WHERE success IS NULL AND DATETIME(date_envoi) < DATETIME(" + DatabaseUtils.sqlEscapeString(LMBDateFormatters.getFormatterForRequest().format(new Date())) + ")");
            for (HashMap<String, Object> map : mapList) {
                Task task = Task.createFrom(map);
                // Rows that createFrom cannot rebuild are skipped but stay NULL, so they are
                // selected again on every poll.
                if (task != null) {
                    tasks.add(task);
                }
            }
            return tasks;
        }

        /**
         * Indique s'il ne reste aucune tâche non terminée
         */
        private boolean isEmpty() {
            boolean isEmpty = true;
            try {
                // Counts queuer_tasks, not attempts. A task waiting for a retry keeps success NULL
                // there, so the worker keeps looping. A query error counts as empty and lets the
                // worker stop.
                isEmpty = QueryExecutor.getCountOf("queuer_tasks", "success IS NULL") <= 0;
            } catch (Exception e) {
            }
            return isEmpty;
        }

    }

    public static abstract class Task {
        private static final int TIME_WAIT_QUEUER = 1000 * 60;
        /**
         * start is set only on the OK path, so onEnd adds a duration only when execute actually
         * ran.
         */
        protected Long start;
        protected Long end;
        private Date dateEnvoi;
        protected long id = -1;
        protected long idFile = -1;

        private void run() {
            // idFile is set by queue for a new task or by createFrom for a stored attempt. Without
            // a positive value there is no attempt row to update.
            if (idFile <= 0) {
                Log_Dev.general.e(Queuer.Task.class, "run", "Impossible de lancer la Task avec idFile = " + idFile);
                return;
            }

            // Marks the attempt as in progress so the worker's next poll does not select it again
            // while it runs.
            QueryExecutor.rawQuery("UPDATE queuer_tasks_file SET success = -1 WHERE id_task_file = " + idFile);
            start = null;
            prepareRequest(new PrepareRequestListener() {

                @Override
                public void shouldSend(PREPARE_RESULT result) {
                    switch (result) {
                        case OK:
                            start = System.currentTimeMillis();
                            execute();
                            break;
                        case KO:
                            onEnd(false, "shouldSend KO => onDummyClient");
                            break;
                        case FATAL:
                            onEnd(true, "shouldSend KO => OnClientNotFound");
                            break;
                    }
                }

            });
        }

        protected abstract void prepareRequest(Queuer.PrepareRequestListener prepareRequestListener);

        public abstract JSONObject paramsToJSON();

        protected abstract void execute();

        /**
         * The retry flag is always true, so a failure reported through this overload is always
         * queued again.
         */
        protected final void onEnd(boolean success) {
            onEnd(success, true, null);
        }

        /**
         * Failures are retried and successes are not. This is the overload run uses for KO and
         * FATAL.
         */
        protected final void onEnd(boolean success, String message) {
            onEnd(success, !success, message);
        }

        protected final void onEnd(boolean success, boolean retry, String message) {
            this.end = System.currentTimeMillis();
            if (start != null) {
                // When execute ran, the message becomes, for example, "Temps de la requete :
                // <duration> Message retour : 'NO_RESPONSE'" if no message was given.
                message = "Temps de la requete : " + Log_Kpi.getDisplayableDuration(end - start) + " Message retour : " + (message == null ? "'NO_RESPONSE'" : message);
            }
            // The attempt row gets 1 or 0 and the escaped message. Without a message, the literal
            // 'NO_RESPONSE' is stored.
            QueryExecutor.rawQuery("UPDATE queuer_tasks_file SET success = " + (success ? 1 : 0) + ", response = " + (message != null ? DatabaseUtils.sqlEscapeString(message) : "'NO_RESPONSE'") + " WHERE id_task_file = " + idFile);
            Log_Dev.client.i(Queuer.Task.class, "onEnd", "Fin du post ticket, sucess : " + success + " retry : " + retry + " message : " + message);
            if (success) {
                // Final task statuses are 1 for success and 2 for given up. The task row stays
                // NULL while a retry is pending.
                QueryExecutor.rawQuery("UPDATE queuer_tasks SET success = 1 WHERE id_task = " + id);
            } else if (retry) {
                // The next attempt is due getDelay ms from now, 60000 by default. queue inserts it
                // with this date, and the worker runs it once the time has passed.
                dateEnvoi = new Date(System.currentTimeMillis() + getDelay());
                queue(this);
            } else {
                QueryExecutor.rawQuery("UPDATE queuer_tasks SET success = 2 WHERE id_task = " + id);
            }

        }

        public abstract void setParams(JSONObject params);

        /**
         * Subclasses may override this. It sets both the retry spacing and, through the worker
         * loop, how long the worker sleeps.
         */
        public int getDelay() {
            return Queuer.Task.TIME_WAIT_QUEUER;
        }

        /**
         * Rebuilds a Task from a queuer_tasks_file row by reflection, so each subclass needs a
         * public no-argument constructor. Returns null for a blank class name, a failed
         * instantiation or an unparseable date_envoi. setParams has already been called when the
         * date check fails.
         */
        public static Queuer.Task createFrom(HashMap<String, Object> map) {
            String className = (String) map.get("class_name");
            if (StringUtils.isBlank(className)) {
                return null;
            }
            Queuer.Task task;
            try {
                task = (Queuer.Task) Class.forName(className).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            task.id = GetterUtil.getLong(map, "id_task");
            task.idFile = GetterUtil.getLong(map, "id_task_file");
            task.setParams(fr.zalritia.tpe.utils.Utils.JSONUtils.getJSONObject(GetterUtil.getString(map, "params")));
            try {
                task.dateEnvoi = LMBDateFormatters.getFormatterForRequest().parse(GetterUtil.getString(map, "date_envoi"));
                return task;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }
}
