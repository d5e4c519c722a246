/*
 * Offers two ways to wait for asynchronous work. start(ILocked) passes a fresh object to the
 * callback and blocks the caller until release is called on that object, then returns the released
 * value; if the wait is interrupted, it returns whatever value is set at that point.
 * start(OnUnlockedListener) runs tasks one at a time on a shared background thread. Each task
 * holds a process-wide permit until its LockableObjectTask.release, so a task that never releases
 * stalls every later task.
 */
package fr.zalritia.tpe.utils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * Attente d'un résultat asynchrone : start(ILocked) bloque le fil appelant jusqu'à release(valeur)
 * et rend la valeur. start(OnUnlockedListener) range une tâche dans une file unique : la suivante ne
 * démarre qu'une fois la précédente libérée par release().
 */
public class LockableObject {

    /** Classe abstraite (et non interface) pour que les lambdas désignent OnUnlockedListener. */
    public abstract static class ILocked {
        public abstract void run(LockableObject lockTask);
    }

    public interface OnUnlockedListener {
        void onUnlocked(LockableObjectTask lockableObjectTask);
    }

    public static class LockableObjectTask {
        /**
         * Makes release idempotent. A second QUEUE_LOCK.release would add an extra permit and let
         * two queued tasks run at the same time.
         */
        private boolean released;

        public synchronized void release() {
            if (!released) {
                released = true;
                QUEUE_LOCK.release();
            }
        }
    }

    private static final Semaphore QUEUE_LOCK = new Semaphore(1);
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor();

    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile Object value;

    public static Object start(ILocked locked) {
        LockableObject object = new LockableObject();
        locked.run(object);
        try {
            object.latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return object.value;
    }

    public static void start(final OnUnlockedListener listener) {
        QUEUE.execute(new Runnable() {
            @Override
            public void run() {
                // The single executor thread itself blocks here until the previous task releases,
                // so tasks queued behind it cannot start either.
                QUEUE_LOCK.acquireUninterruptibly();
                listener.onUnlocked(new LockableObjectTask());
            }
        });
    }

    public void release(Object value) {
        this.value = value;
        latch.countDown();
    }

    public void release() {
        release(null);
    }
}
