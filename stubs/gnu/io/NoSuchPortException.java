// Stand-in for the RXTX serial library exception NoSuchPortException.
package gnu.io;

public class NoSuchPortException extends Exception {
    public NoSuchPortException() {
        super();
    }

    public NoSuchPortException(String message) {
        super(message);
    }
}
