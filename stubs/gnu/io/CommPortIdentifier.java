// Stand-in for the RXTX port registry: the serial device files present on the machine.
package gnu.io;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier {
    public static final int PORT_SERIAL = 1;
    public static final int PORT_PARALLEL = 2;

    private final String name;

    private CommPortIdentifier(String name) {
        this.name = name;
    }

    public static CommPortIdentifier getPortIdentifier(String name) throws NoSuchPortException {
        if (!new File(name).exists()) {
            throw new NoSuchPortException(name);
        }
        return new CommPortIdentifier(name);
    }

    public static Enumeration getPortIdentifiers() {
        Vector<CommPortIdentifier> ports = new Vector<>();
        File[] files = new File("/dev").listFiles((dir, n) -> n.startsWith("ttyS") || n.startsWith("ttyUSB") || n.startsWith("ttyACM"));
        if (files != null) {
            for (File f : files) {
                ports.add(new CommPortIdentifier(f.getAbsolutePath()));
            }
        }
        return ports.elements();
    }

    public String getName() {
        return name;
    }

    public int getPortType() {
        // Always serial here; RXTX reports each port's real type.
        return PORT_SERIAL;
    }

    /**
     * Owner and timeout are ignored here; RXTX tracks port ownership.
     */
    public Object open(String owner, int timeoutMs) throws PortInUseException {
        try {
            return new SerialPort(name);
        } catch (IOException e) {
            throw new PortInUseException(name + " : " + e.getMessage());
        }
    }
}
