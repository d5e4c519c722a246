/*
 * Runs doJob repeatedly on a daemon thread and sleeps periodMillis after each call, so one cycle
 * lasts the job's time plus the period.
 */
package fr.zalritia.core.threads;

/**
 * Fil qui répète doJob() toutes les periodMillis ms jusqu'à kill().
 */
public abstract class LoopThread extends Thread {

    public static final long DEFAULT_PERIOD = 1000;

    private final long periodMillis;
    /**
     * volatile so that a kill() made from another thread is seen by the loop.
     */
    private volatile boolean running = true;

    public LoopThread() {
        this(DEFAULT_PERIOD);
    }

    public LoopThread(long periodMillis) {
        this.periodMillis = periodMillis;
        setDaemon(true);
    }

    protected abstract void doJob();

    @Override
    public void run() {
        while (running) {
            doJob();
            try {
                Thread.sleep(periodMillis);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void kill() {
        running = false;
        // The interrupt wakes a sleeping loop at once; if doJob is running, the pending interrupt
        // makes the next sleep throw, and run returns.
        interrupt();
    }
}
