// Stand-in for the Seiko thermal printer SDK exception: carries an error code.
package com.seikoinstruments.sdk.thermalprinter;

public class PrinterException extends Exception {
    private final int errorCode;

    public PrinterException(int errorCode) {
        super("Seiko printer error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
