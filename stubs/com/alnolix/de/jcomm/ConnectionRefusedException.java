// Stand-in for the Alnolix communication exception "Connection refused by peer".
package com.alnolix.de.jcomm;

public class ConnectionRefusedException extends CommException {
    public ConnectionRefusedException(String connectionName) {
        super(connectionName);
    }

    public ConnectionRefusedException(Throwable cause, String connectionName) {
        super(cause, connectionName);
    }

    protected String getClassHint() {
        return "Connection refused by peer";
    }
}
