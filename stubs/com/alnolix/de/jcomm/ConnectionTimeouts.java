// Stand-in for the Alnolix timeouts of one read or write: a total budget and a per-byte timeout;
// the current timeout is the smaller of the per-byte one and what is left of the total.
package com.alnolix.de.jcomm;

public class ConnectionTimeouts {
    protected long totalLeft;
    protected final long byteTimeout;

    public ConnectionTimeouts(long totalTimeout, long byteTimeout) {
        this.totalLeft = totalTimeout;
        this.byteTimeout = byteTimeout;
    }

    public long getCurrentTimeout() {
        return Math.min(totalLeft, byteTimeout);
    }

    public void reduceLeftTotalTimeoutBy(long ms) {
        totalLeft = Math.max(0, totalLeft - ms);
    }

    /** Recomputes what is left (the automatic variant follows the clock). */
    public void updateCurrentTimeout() {
    }

    /** After a read: data received resets the wait to the per-byte timeout. */
    public void updateCurrentTimeout(boolean dataReceived) {
        updateCurrentTimeout();
    }

    public boolean isTimedout() {
        return totalLeft <= 0;
    }

    public boolean isZero() {
        return totalLeft == 0 && byteTimeout == 0;
    }
}
