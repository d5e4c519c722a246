// Stand-in for the Alnolix "operation not allowed now" exception.
package com.alnolix.de.jbase;

public class InvalidOperationException extends JBaseException {
    public InvalidOperationException() {
        super();
    }

    public InvalidOperationException(String info) {
        super(info);
    }

    public InvalidOperationException(String info, Throwable e) {
        super(info, e);
    }

    protected String getClassHint() {
        return "Invalid operation";
    }
}
