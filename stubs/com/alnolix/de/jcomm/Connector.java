// Stand-in for the Alnolix connector: opens connections (doConnect) within the open timeout and
// closes them (doDisconnect).
package com.alnolix.de.jcomm;

import java.util.logging.Logger;

public abstract class Connector {
    protected Logger ctrlLogger_ = Logger.getLogger("com.alnolix.de.jcomm.ctrl");
    protected long totalOpenTimeout_;

    protected Connector(long totalOpenTimeout) {
        this.totalOpenTimeout_ = totalOpenTimeout;
    }

    protected abstract Connection doConnect() throws CommException;

    protected abstract void doDisconnect(Connection c) throws CommException;

    public abstract String getName();

    public abstract void getNetworkInfo(StringBuffer type, StringBuffer ownAddr, StringBuffer peerAddr, StringBuffer detail) throws CommException;

    public synchronized Connection connect() throws CommException {
        Connection c = doConnect();
        open.add(c);
        return c;
    }

    public Connection connect(long timeout) throws CommException {
        totalOpenTimeout_ = timeout;
        return connect();
    }

    public synchronized void disconnect(Connection c) throws CommException {
        open.remove(c);
        doDisconnect(c);
        c.destroy();
    }

    private final java.util.List<Connection> open = new java.util.ArrayList<>();

    /** Closes every connection this connector opened. */
    public synchronized void disconnectAll() throws CommException {
        for (Connection c : new java.util.ArrayList<>(open)) {
            disconnect(c);
        }
    }

    public void destroy() throws CommException {
    }
}
