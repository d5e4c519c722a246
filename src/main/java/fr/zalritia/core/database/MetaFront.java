/*
 * Runs insert and update operations one after another on a single background thread, so callers
 * return without waiting for SQLite. Each operation is delegated to QueryExecutor. flush lets a
 * caller wait until everything queued before it has run.
 */
package fr.zalritia.core.database;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBCrud;
import fr.zalritia.core.model.LMBMetaModel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * File d'écriture : les opérations sont faites dans l'ordre, une à la fois, sur un thread
 * dédié (les messages LMBEvent vont ainsi dans esb_emission_queue sans bloquer l'écran).
 */
public class MetaFront {

    /**
     * With a single worker, tasks run in the exact order they were queued. Because the thread is a
     * daemon, it does not keep the process alive when other threads end.
     */
    private static final ExecutorService queue = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "MetaFront");
        t.setDaemon(true);
        return t;
    });

    /** Insertion de l'objet dans sa table, en file. */
    public static void queueSaveOperation(final LMBCrud crud) {
        queue.execute(() -> {
            // The exception is caught inside the task, so a failing write is logged and the
            // following queued writes still run.
            try {
                QueryExecutor.insert(crud);
            } catch (Exception e) {
                Log_Dev.sql.e(MetaFront.class, "queueSaveOperation", e);
            }
        });
    }

    /** Mise à jour de l'objet, en file ; avec send, l'événement UPDATE part ensuite. */
    public static void queueUpdateOperation(final LMBMetaModel model, final boolean send) {
        queue.execute(() -> {
            try {
                QueryExecutor.update(model, send);
            } catch (Exception e) {
                Log_Dev.sql.e(MetaFront.class, "queueUpdateOperation", e);
            }
        });
    }

    /** Attend que les opérations déjà en file soient faites. */
    public static void flush() {
        try {
            // The empty task can only run after every task queued before it. Waiting on its Future
            // therefore blocks until those tasks are done. An interruption or other exception is
            // swallowed, so flush can return before the queue is drained.
            queue.submit(() -> { }).get();
        } catch (Exception ignored) {
        }
    }
}
