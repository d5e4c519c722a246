/*
 * Runs queued tasks one after another on a new background thread and reports to an optional
 * listener on the main thread. start snapshots the queue, so tasks added later wait for the next
 * start. Before each task the listener gets the task and the count already done. A thrown
 * exception is logged and ends the run, and the listener then always gets a full progress value
 * and onEnd.
 */
package fr.zalritia.core.task;

import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.logger.Log_Dev;

import java.util.ArrayList;
import java.util.List;

/**
 * Suite de tâches exécutées l'une après l'autre sur un fil de fond ; l'écouteur est prévenu (sur
 * le fil principal) du début de chaque tâche, de l'avancement et de la fin (réussie si aucune
 * tâche n'a levé d'exception).
 */
public class TaskManager {

    public interface OnProgressListener {
        void onStartTask(ManagedTask task);

        void onProgress(int progress, int max);

        void onEnd(boolean successful);
    }

    public static abstract class ManagedTask {
        protected abstract void call();
    }

    private final List<ManagedTask> tasks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnProgressListener listener;

    public TaskManager addTask(ManagedTask task) {
        tasks.add(task);
        return this;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        this.listener = listener;
    }

    public void start() {
        final List<ManagedTask> toRun = new ArrayList<>(tasks);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean successful = true;
                // The loop stops after the first failing task: with three tasks and a failure in
                // the second, the listener sees 0/3 and 1/3, then 3/3 and onEnd(false).
                for (int i = 0; i < toRun.size() && successful; i++) {
                    final ManagedTask task = toRun.get(i);
                    final int done = i;
                    post(() -> {
                        listener.onStartTask(task);
                        listener.onProgress(done, toRun.size());
                    });
                    try {
                        task.call();
                    } catch (Exception e) {
                        Log_Dev.general.e(TaskManager.class, "start", e);
                        successful = false;
                    }
                }
                final boolean result = successful;
                post(() -> {
                    listener.onProgress(toRun.size(), toRun.size());
                    listener.onEnd(result);
                });
            }
        }, "TaskManager").start();
    }

    /**
     * With no listener set, nothing is posted, so events raised in the meantime are lost rather
     * than delivered later.
     */
    private void post(Runnable runnable) {
        if (listener != null) {
            handler.post(runnable);
        }
    }
}
