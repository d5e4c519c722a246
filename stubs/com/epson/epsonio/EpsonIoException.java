// Stand-in for the EpsonIO discovery exception: carries a status code.
package com.epson.epsonio;

public class EpsonIoException extends Exception {
    private int status;

    public EpsonIoException(String message, Throwable cause) {
        super(message, cause);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
