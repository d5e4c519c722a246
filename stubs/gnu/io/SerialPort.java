// Stand-in for the RXTX serial port: reads and writes the port's device file; line settings
// are kept as given (they cannot be applied without the native library).
package gnu.io;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
    public static final int DATABITS_5 = 5, DATABITS_6 = 6, DATABITS_7 = 7, DATABITS_8 = 8;
    public static final int STOPBITS_1 = 1, STOPBITS_2 = 2, STOPBITS_1_5 = 3;
    public static final int PARITY_NONE = 0, PARITY_ODD = 1, PARITY_EVEN = 2;
    public static final int FLOWCONTROL_NONE = 0, FLOWCONTROL_RTSCTS_IN = 1, FLOWCONTROL_RTSCTS_OUT = 2,
            FLOWCONTROL_XONXOFF_IN = 4, FLOWCONTROL_XONXOFF_OUT = 8;

    private final String name;
    private final InputStream in;
    private final OutputStream out;
    private int receiveTimeout = -1;
    private boolean dtr, rts;
    private int baud, dataBits, stopBits, parity, flow;

    SerialPort(String name) throws IOException {
        this.name = name;
        this.in = new FileInputStream(name);
        this.out = new FileOutputStream(name);
    }

    public String getName() {
        return name;
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    /**
     * Only stored here; RXTX applies these settings to the device.
     */
    public void setSerialPortParams(int baud, int dataBits, int stopBits, int parity) throws UnsupportedCommOperationException {
        this.baud = baud;
        this.dataBits = dataBits;
        this.stopBits = stopBits;
        this.parity = parity;
    }

    public void setFlowControlMode(int flow) throws UnsupportedCommOperationException {
        this.flow = flow;
    }

    /**
     * Reads never time out here; RXTX makes reads return after the timeout.
     */
    public void enableReceiveTimeout(int ms) throws UnsupportedCommOperationException {
        receiveTimeout = ms;
    }

    public void disableReceiveTimeout() {
        receiveTimeout = -1;
    }

    public boolean isReceiveTimeoutEnabled() {
        return receiveTimeout >= 0;
    }

    public void setDTR(boolean on) {
        dtr = on;
    }

    public void setRTS(boolean on) {
        rts = on;
    }

    /**
     * Echoes the RTS setting here; RXTX reads the real CTS line.
     */
    public boolean isCTS() {
        return rts;
    }

    public void close() {
        try {
            in.close();
            out.close();
        } catch (IOException ignored) {
        }
    }
}
