// Stand-in for the Alnolix communication exception "Connection closed by peer".
package com.alnolix.de.jcomm;

public class ConnectionClosedByPeerException extends CommException {
    public ConnectionClosedByPeerException(String connectionName) {
        super(connectionName);
    }

    public ConnectionClosedByPeerException(Throwable cause, String connectionName) {
        super(cause, connectionName);
    }

    protected String getClassHint() {
        return "Connection closed by peer";
    }
}
