// Stand-in for the Alnolix countdown timer.
package com.alnolix.de.jutils;

public class Timer {
    private final String name;
    private long durationMs;
    private long start;

    public Timer(long durationMs) {
        this("", durationMs);
    }

    public Timer(String name, long durationMs) {
        this.name = name;
        this.durationMs = durationMs;
        this.start = System.currentTimeMillis();
    }

    public void restart() {
        start = System.currentTimeMillis();
    }

    /** Restarts with a new duration. */
    public void restart(long newDurationMs) {
        durationMs = newDurationMs;
        start = System.currentTimeMillis();
    }

    /** Sleeps until the timer has run out. */
    public void waitUntilExpired() {
        long r;
        while ((r = getTimeRemaining()) > 0) {
            try {
                Thread.sleep(r);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public boolean isExpired() {
        return getTimeRemaining() <= 0;
    }

    public long getTimeRemaining() {
        return Math.max(0, durationMs - (System.currentTimeMillis() - start));
    }

    public long getTimeElapsed() {
        return System.currentTimeMillis() - start;
    }

    @Override
    public String toString() {
        return name + " (" + getTimeRemaining() + "/" + durationMs + " ms)";
    }
}
