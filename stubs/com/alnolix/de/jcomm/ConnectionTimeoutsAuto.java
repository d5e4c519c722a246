// Stand-in for the Alnolix timeouts that count the elapsed time themselves.
package com.alnolix.de.jcomm;

public class ConnectionTimeoutsAuto extends ConnectionTimeouts {
    private long last = System.currentTimeMillis();

    public ConnectionTimeoutsAuto(long totalTimeout, long byteTimeout) {
        super(totalTimeout, byteTimeout);
    }

    @Override
    public void updateCurrentTimeout() {
        long now = System.currentTimeMillis();
        reduceLeftTotalTimeoutBy(now - last);
        last = now;
    }

    @Override
    public long getCurrentTimeout() {
        updateCurrentTimeout();
        return super.getCurrentTimeout();
    }
}
