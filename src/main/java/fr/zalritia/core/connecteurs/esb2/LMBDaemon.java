/*
 * Runs a subclass's work() again and again on its own single-thread scheduler, with at most one
 * round in flight. The working flag is set before work() and cleared only when the callback
 * reports completion, when work() throws, or when stop() runs. A round that comes due while one is
 * still running is dropped, not queued.
 */
package fr.zalritia.core.connecteurs.esb2;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import fr.zalritia.core.connecteurs.esb2.images.WorkCallback;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.profile.RoverCashProfile;

/**
 * Travail répété en tâche de fond pour le profil actif : un tour ne commence qu'une fois le
 * précédent terminé (WorkCallback.worked), puis après le délai du démon.
 */
public abstract class LMBDaemon {

    private ScheduledExecutorService executor;
    /**
     * Read by the scheduler thread and by direct tick() callers, and cleared from wherever the
     * callback runs, hence volatile.
     */
    private volatile boolean working;

    protected abstract void work(RoverCashProfile profile, WorkCallback workCallback);

    public String getName() {
        return getClass().getSimpleName();
    }

    /** Délai entre deux tours, en secondes. */
    protected long getPeriod() {
        return 30;
    }

    public synchronized void start() {
        // A second start() does nothing, so each daemon has one scheduler; getPeriod() is read
        // only here, so a new period applies only after stop() then start().
        if (executor != null) {
            return;
        }
        executor = Executors.newSingleThreadScheduledExecutor();
        // First round runs at once; the fixed delay counts from when run() returns, which is when
        // work() returns, not when its callback fires.
        executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, 0, getPeriod(), TimeUnit.SECONDS);
    }

    /** Lance un tour tout de suite (s'il n'y en a pas déjà un). */
    public void tick() {
        RoverCashProfile profile = RoverCashProfile.getActiveProfile();
        // Without an active profile the tick is simply dropped until the next period.
        if (working || profile == null) {
            return;
        }
        working = true;
        try {
            work(profile, new WorkCallback() {
                @Override
                public void worked(int count) {
                    working = false;
                }
            });
        } catch (Exception e) {
            Log_Dev.edi.e(getClass(), "tick", e.toString());
            working = false;
        }
    }

    public synchronized void stop() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        // Cleared here so a round can start after a restart even if the last round's callback
        // never fired.
        working = false;
    }

    public synchronized boolean isRunning() {
        return executor != null;
    }
}
