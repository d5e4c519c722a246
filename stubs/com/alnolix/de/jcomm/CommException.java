// Stand-in for the Alnolix communication exception: carries the name of the connection it happened on.
package com.alnolix.de.jcomm;

import com.alnolix.de.jbase.JBaseException;

public class CommException extends JBaseException {
    private final String connectionName;

    public CommException(String connectionName) {
        super();
        this.connectionName = connectionName;
    }

    public CommException(Throwable cause, String connectionName) {
        super(cause);
        this.connectionName = connectionName;
    }

    public String getConnectionName() {
        return connectionName;
    }

    protected String getClassHint() {
        return "Communication error";
    }
}
