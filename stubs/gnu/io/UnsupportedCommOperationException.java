// Stand-in for the RXTX serial library exception UnsupportedCommOperationException.
package gnu.io;

public class UnsupportedCommOperationException extends Exception {
    public UnsupportedCommOperationException() {
        super();
    }

    public UnsupportedCommOperationException(String message) {
        super(message);
    }
}
