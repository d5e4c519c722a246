// Stand-in for the RXTX serial library exception PortInUseException.
package gnu.io;

public class PortInUseException extends Exception {
    public PortInUseException() {
        super();
    }

    public PortInUseException(String message) {
        super(message);
    }
}
