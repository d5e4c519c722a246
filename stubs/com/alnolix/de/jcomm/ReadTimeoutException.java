// Stand-in for the Alnolix communication exception "Read timeout".
package com.alnolix.de.jcomm;

public class ReadTimeoutException extends CommException {
    public ReadTimeoutException(String connectionName) {
        super(connectionName);
    }

    public ReadTimeoutException(Throwable cause, String connectionName) {
        super(cause, connectionName);
    }

    protected String getClassHint() {
        return "Read timeout";
    }
}
