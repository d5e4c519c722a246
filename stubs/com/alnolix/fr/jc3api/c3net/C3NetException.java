// Stand-in for the Alnolix C3NET process error.
package com.alnolix.fr.jc3api.c3net;

public class C3NetException extends Exception {
    public C3NetException(String message) {
        super(message);
    }

    public C3NetException(String message, Throwable cause) {
        super(message, cause);
    }
}
