// Stand-in for the Alnolix communication exception "Connect timeout".
package com.alnolix.de.jcomm;

public class ConnectTimeoutException extends CommException {
    public ConnectTimeoutException(String connectionName) {
        super(connectionName);
    }

    public ConnectTimeoutException(Throwable cause, String connectionName) {
        super(cause, connectionName);
    }

    protected String getClassHint() {
        return "Connect timeout";
    }
}
