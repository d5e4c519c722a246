package com.alnolix.de.jcomm;

import com.alnolix.de.jbase.InvalidOperationException;
import com.alnolix.de.jlog.LogUtil;
import com.alnolix.de.jutils.ByteBuffer;
import com.alnolix.de.jutils.Timer;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.logging.Logger;

/** Class to handle connections over the RS232 device. This class internally 
    uses the gnu.io serial port API, which needs to be in the CLASSPATH for
    this class to work. */
public class Rs232Connection extends ConcreteConnectionBase {
    /* Flag to disable/enable logging of precise time it takes to receive data */
    public final boolean ENABLE_RECEIVE_TIMEOUT_PRECISION_LOGGING = false;

    /** Constructor simply assigns values to internal fields, so actual 
        connection to the hardware is done during doConnect()! Related getters
        are available also before the port has been opened.
        <p>
        An empty port name selects COM1 (Windows) or /dev/ttyS0 (Linux).
        <p>
        Non-empty serial port names:
        <ul>
        <li>If the given string starts with "com", it is turned to upper case.
        <li>On Linux, "COM&lt;n&gt;" (n not starting with 0) is mapped to
            "/dev/ttyS&lt;n-1&gt;".
        <li>Otherwise the given string is used as is and must of course name a
            valid technical device. 
        </ul>
        @param uniqueDeviceNamePart Serial port name, see above for more info.
        @param rs232Params RS232 parameters.
        @exception CommException The port number after "COM" could not be parsed. */
    public Rs232Connection(String uniqueDeviceNamePart, Rs232Parameters rs232Params) 
    throws CommException {
        // Default timeouts are one hour total and one minute per byte, for both reads and writes.
        super(60 * 60 * 1000, 60 * 1000, 60 * 60 * 1000, 60 * 1000, 
              "com.alnolix.de.jcomm.io.rs232");
        rs232Logger_ = Logger.getLogger("com.alnolix.de.jcomm.rs232");
        port_ = null;
        portName_ = uniqueDeviceNamePart;
        parameters_ = rs232Params;
        readCache_ = new ByteBuffer();
        timerRxTo_ = null;
        lastRxTo_ = -1;
        readClosedByPeer_ = false;
        writeClosedByPeer_ = false;

        // A missing os.name property becomes "", so neither the Windows nor the Linux default
        // applies.
        String os = System.getProperty("os.name", "").toLowerCase();

        // Maybe someone wants to leave the port name empty
        if (portName_.length() == 0)
        {
            // On any other OS an empty name stays empty, and opening the port will then fail.
            if (os.startsWith("windows")) {
                portName_ = "COM1";
            } else if (os.startsWith("linux")) {
                portName_ = "/dev/ttyS0";
            }
            
        }
        
        // Only a lower-case "com" prefix is upper-cased, so "Com3" is left as it is.
        if (portName_.startsWith("com"))
            portName_ = portName_.toUpperCase();

        // A leading '0' is excluded because the mapping is n-1. For example, "COM1" becomes
        // "/dev/ttyS0" and "COM12" becomes "/dev/ttyS11".
        if (portName_.startsWith("COM") &&
            portName_.length() >= 4 &&
            portName_.charAt(3) != '0' &&
            os.startsWith("linux")) {
            String t = portName_.substring(3, portName_.length()).trim();

            try {
                // Integer.decode also accepts hex such as "0x3". Text that is not a number, like
                // "COM1a", throws here.
                int portnumber = Integer.decode(t).intValue();
                portName_ = "/dev/ttyS";
                portName_ += Integer.toString(portnumber-1);
            } catch (NumberFormatException c) {
                CommException ce = new CommException(c, getName());
                throw ce;
            }
        }
    }

    /** Close & destroy this connection.
        @exception CommException Connection could not be destroyed. */
    public void destroy() 
        throws CommException {
        rs232Logger_.finer("Closing Rs232 connection...");
        close();
        super.destroy();
    }

    /* Closes the serial port, if it was opened. Must not throw even if not opened. */
    protected void close() {
        if (port_ != null) {
            rs232Logger_.finer("Closing Serial port...");
            port_.close();
        }
    }

    /* Sets receive timeout for next receive operation. Zero and infinite
       (0xFFFFFFFF) timeouts disable the receive timeout; otherwise half of the
       timeout is used, rounded down to steps of 100ms (minimum 100ms). */
    protected void setReceiveTimeout(long timeout) throws CommException {
        int rxto;
        
        // Timeout value?
        if (timeout == 0) {
            // A disabled receive timeout makes the port read block until data arrives.
            port_.disableReceiveTimeout();
            lastRxTo_ = -1;
            rs232Logger_.finest("Zero timeout, disabling receive timeout");
            return;
        }
        // Only exactly 0xFFFFFFFF counts as infinite. Larger values are clamped just below.
        if (timeout == 0xFFFFFFFFL) {
            port_.disableReceiveTimeout();
            lastRxTo_ = -1;
            rs232Logger_.finest("Infinite timeout, disabling receive timeout");
            return;
        }
        // Convert to int, if necessary
        if (timeout > Integer.MAX_VALUE) {
            rxto = Integer.MAX_VALUE;
            rs232Logger_.warning("Long timeout " + timeout + " truncated to Int timeout " + rxto);
        } else
            rxto = (int) timeout;
        
        // Use half of the timeout, reduced by 100ms, in steps of 100ms
        rxto = rxto / 2;
        if (rxto > 100)
            rxto -= 100;
        else
            rxto = 1;
        rxto = rxto / 100;
        rxto = rxto * 100;

        // This enforces a floor of 100 ms.
        if (rxto < 100) rxto = 100;

        // Set up timeout only when it really changes
        try {
            // lastRxTo_ starts at -1, so the first call always configures the port. A disable
            // call resets it to -1.
            if (rxto != lastRxTo_) {
                lastRxTo_ = rxto;
                rs232Logger_.finest("Setting serial port receive timeout : " + rxto + "ms");
                port_.enableReceiveTimeout(rxto);
                // Some drivers silently ignore the enable call. This check turns that into an
                // error instead of an endless blocking read.
                if (!port_.isReceiveTimeoutEnabled()) {
                    UnsupportedCommOperationException uc = new UnsupportedCommOperationException("Receive Timeout not enabled after port_.enableReceiveTimeout()!");
                    throw uc;
                }
            }
        } catch (UnsupportedCommOperationException ue) {
            rs232Logger_.finest("chaining UnsupportedCommOperationException: " + ue);
            CommException ce = new CommException(ue, getName());
            throw ce;
        }
    }        

    /** Reads up to len bytes into b, first from the read cache, then from the serial port. */
    protected int doConcreteRead (byte b[], int len) throws CommException {
        int count;
        ConnectionTimeoutsAuto timeouts;

        // Once the peer has closed the line, every later read throws, even though bytes may still
        // be cached.
        if (readClosedByPeer_) {
            CommException ee = new ConnectionClosedByPeerException(getName());
            ee.appendInfo("read already closed by peer in previous call");
            throw ee;
        }

        timeouts = new ConnectionTimeoutsAuto(getTotalReadTimeout(), getByteReadTimeout());

        // This is a good place to check if there is still data in local cache
        if (readCache_.getLength() > 0) {
            rs232Logger_.finest("doConcreteRead(" + len + "): " + readCache_.getLength() + " cached");
            int toCpy = readCache_.getLength();
            if (toCpy > len) toCpy = len;
            System.arraycopy(readCache_.getArray(), 0, b, 0, toCpy);
            // The copied bytes are removed from the cache so that they are not returned twice.
            readCache_.remove(0, toCpy);
            // If everything requested has been already read, just return...
            if (toCpy >= len) return toCpy;
            count = toCpy;
        } else
            count = 0;

        // ...if this data is not enough, try to read more until the buffer is
        // full, the peer has closed the port or the timeouts have expired
        do {
            int toRead = len - count;
            try {
                // With a zero timeout, the read returns 0 at once instead of blocking when nothing
                // is pending. If cached bytes were already copied, their count is returned.
                if (timeouts.isZero() && port_.getInputStream().available() == 0) {
                    rs232Logger_.finest("Zero timeout, no data available");
                    return count;
                }

                long byteRxTo = timeouts.getCurrentTimeout();
                // Worked example: 30000 ms is limited to 19600. Halving then gives 9800, minus 100
                // gives 9700 ms for the port timeout.
                if (byteRxTo > 20000) {
                    rs232Logger_.finest("limiting long timeout " + byteRxTo + " ms to 2 * 9800 ms");
                    byteRxTo = 19600;
                }
                setReceiveTimeout(byteRxTo);

                // read returns 0 when the receive timeout expires, and -1 at end of stream.
                int readPart = port_.getInputStream().read(b, count, toRead);
                if (readPart == -1) {
                    // Connection has been simply closed by peer or broken
                    readClosedByPeer_ = true;
                } else if (readPart > 0) {
                    count += readPart;
                    if (count < len)
                        rs232Logger_.finest("Read only " + readPart + " byte(s) out of " + toRead + " requested, will try to loop");
                } else if (count > 0) {
                    // readPart == 0 means that the read timed out
                    rs232Logger_.finest("Intercharacter timeout (" + getByteReadTimeout() + " ms) while reading, might be Ok. Returning " + count + " bytes read so far");
                }

                // The timeout tracker is advanced only while more bytes are still wanted.
                // Receiving data resets it to the per-byte timeout.
                if (!readClosedByPeer_ && count < len)
                    timeouts.updateCurrentTimeout(readPart > 0);
            }
            catch (IOException iox) {
                rs232Logger_.finest("chaining IOException: " + iox);
                CommException c = new CommException(iox, getName());
                throw c;
            }
        } while (!readClosedByPeer_ && !timeouts.isTimedout() && count < len);
            
        if (readClosedByPeer_) {
            // A close with no data is an error. A close after partial data returns what was read.
            if (count <= 0) {
                CommException c = new ConnectionClosedByPeerException(getName());
                c.appendInfo("port_.read() = -1");
                throw c;
            }
            rs232Logger_.finest("Connection closed by peer while reading! Returning " + count + " bytes read so far anyway");
            
        }
        return count;
    }

    /** Writes all bytes of b to the serial port. */
    protected int doConcreteWrite (byte b[]) throws CommException {

        int count = 0;
        try {
            // All bytes are written or an IOException is thrown, so count is either b.length or
            // never returned.
            port_.getOutputStream().write(b);
            count = b.length;
        } catch (IOException ioex) {
            rs232Logger_.finest("chaining IOException: " + ioex);
            CommException c = new CommException(ioex, getName());
            throw c;
        }
        return count;
    }

    /** Get name of this connection, i.e. the serial port name. */
    public String getName() { return portName_; }
    
    /** Applies the given rs232 parameters to the opened serial port.
        @param params Rs232Parameters to be used.
        @exception CommException The specified combination of Rs232Parameters
        is not supported on this platform. */
    protected void useParameters(Rs232Parameters params) 
        throws CommException {
        int fc, db, p, sb;
      
        int s = params.getSpeed();
      
        // Any value other than 5, 6 or 7 maps to 8 data bits. The same kind of fallback applies to
        // stop bits, parity and flow control below.
        switch (db = params.getDataBits()) {
        case 5:
            db = SerialPort.DATABITS_5;
            break;
        case 6:
            db = SerialPort.DATABITS_6;
            break;
        case 7:
            db = SerialPort.DATABITS_7;
            break;
        default:
            db = SerialPort.DATABITS_8;
            break;
        }
      
        switch (sb = params.getStopBits()) {
        case 1:
            sb = SerialPort.STOPBITS_1;
            break;
        case 2:
            sb = SerialPort.STOPBITS_2;
            break;
        default:
            sb = SerialPort.STOPBITS_1;
            break;
        }   
      
        switch (p = params.getParity()) {
        case 0:
            p = SerialPort.PARITY_NONE;
            break;
        case 1:
            p = SerialPort.PARITY_EVEN;
            break;
        case 2:
            p = SerialPort.PARITY_ODD;
            break;
        default:
            p = SerialPort.PARITY_NONE;
            break;
        }
      
        switch (fc = params.getFlowControl()) {
        case 0:
            fc = SerialPort.FLOWCONTROL_NONE;
            break;
        case 1:
            // XON/XOFF and RTS/CTS are each enabled in both directions by adding the in and out
            // flags together.
            fc = SerialPort.FLOWCONTROL_XONXOFF_IN + SerialPort.FLOWCONTROL_XONXOFF_OUT;
            break;
        case 2:
            fc = SerialPort.FLOWCONTROL_RTSCTS_IN + SerialPort.FLOWCONTROL_RTSCTS_OUT;
            break;
        default:
            fc = SerialPort.FLOWCONTROL_NONE;
            break;
        }
      
        try {
            // The order matters: line parameters first, then flow control. If flow control fails,
            // the line parameters are already applied.
            port_.setSerialPortParams(s, db, sb, p);
            port_.setFlowControlMode(fc);
        } catch (UnsupportedCommOperationException c) {
            rs232Logger_.finest("chaining UnsupportedCommOperationException: " + c);
            CommException e = new CommException(c, getName());
            throw e;
        }
        rs232Logger_.finest("Rs232 port (" + getName() + ") configured with " + params); 
    }

    /** Sets rs232 parameters and applies them to the serial port.
        @param rs232Params Rs232Parameters to be used for further transfers via this connection.
        @return The Rs232Parameters that were used for this connection before. 
        @exception CommException The specified combination of Rs232Parameters
        is not supported on this platform. */
    public Rs232Parameters setParameters(Rs232Parameters rs232Params) 
        throws CommException {
        // parameters_ is replaced before it is applied. If useParameters throws, the new set stays
        // stored anyway.
        Rs232Parameters rs = getParameters();
        parameters_ = rs232Params;
        // This requires an open port, because port_ is dereferenced without a null check.
        useParameters(parameters_);
        return rs;
    }

    /** Get current rs232 parameters. */
    public Rs232Parameters getParameters() { return parameters_; }
    
    /* Reads the CTS line; false if the port is not open */
    public boolean getCts() 
        throws CommException {
        // Without an open port, CTS reads as false and DTR/RTS requests are ignored silently.
        if(port_!=null)
            return port_.isCTS();
        else 
            return false;
    }

    /* DTR is to be set/reset manually... */
    public void setDtr(boolean on) 
        throws CommException {
        if(port_!=null)
            port_.setDTR(on);
    }

    /* RTS is to be set/reset manually but only if RTS/CTS flow control is not
       used (hardware has to take care otherwise) */
    public void setRts(boolean on) 
        throws CommException {
        // The check runs before the null check on the port, so it throws even while the port is
        // not open.
        if (getParameters().getFlowControl() == Rs232Parameters.Rs232FlowControl.RS232_RTSCTS) {
            InvalidOperationException ie = new InvalidOperationException();
            ie.appendInfo("You can't set RTS explicitely while using RTS/CTS flow control");
            throw new CommException(ie, getName());
        }
        if(port_!=null)
            port_.setRTS(on);
    }

    /** Handle specific messages of {@link #handleMessage} super class handler method. Handles only
        the "rs232" services with "setdtr","setrts","getcts" values of command argument
        for setting/getting the particular flow control lines. */
    public void handleMessage(String mtype, String mcmd, 
                              ByteBuffer mdata, ByteBuffer mresponse) throws CommException {
        // The base handler runs first for every message. This override only acts on the "rs232"
        // type.
        super.handleMessage(mtype, mcmd, mdata, mresponse);

        if (mtype.compareToIgnoreCase("rs232") == 0) {
            rs232Logger_.finest("rs232 handleMessage(\"" + mtype + "\", \"" + mcmd + "\", ...)");
            if (mcmd.compareToIgnoreCase("setdtr") == 0) {
                // Only the first data byte is used, read as signed. So 0x80 to 0xFF count as off,
                // and an empty buffer fails.
                if ((int)(mdata.getArray()[0]) > 0)
                    setDtr(true);
                else
                    setDtr(false);
            } else if (mcmd.compareToIgnoreCase("setrts") == 0) {
                if ((int)(mdata.getArray()[0]) > 0)
                    setRts(true);
                else
                    setRts(false);
            } else
                if (mcmd.compareToIgnoreCase("getcts") == 0) {
                    mresponse.clear();
                    // The response is exactly one byte: 1 if CTS is set, 0 otherwise.
                    if (getCts()) mresponse.append(1);
                    else mresponse.append(0);
                } else {
                    CommException ce = new CommException(getName());
                    ce.appendInfo("handleMessage(\"" +
                                  mtype + "\", \"" + 
                                  mcmd + "\"" + ", ...)" +
                                  ": command is invalid (not supported)");
                    throw ce;
                }
        }
    }

    /** Get an <i>informal</i> network address description of this connection.
        Own address receives the port name, peer address is empty. */
    public void getNetworkInfo (StringBuffer type, StringBuffer ownAddr, 
                                StringBuffer peerAddr, StringBuffer comment) 
        throws CommException {
        type.replace(0, type.length(), "rs232");
        ownAddr.replace(0, ownAddr.length(), getName());
        peerAddr.replace(0, peerAddr.length(), "");
    }

    /** Open the serial port and, unless disabled, wait until bytes are available for reading.
        @param timeout Time, in ms, to wait for incoming data. Ignored if
        forceNoWaitForIncoming is true.
        @param forceNoWaitForIncoming If true, waiting for incoming data is disabled.
        @exception CommException Port not found, in use, not configurable or no
        data received in time. */
    public void doConnect(long timeout, 
                          boolean forceNoWaitForIncoming) 
        throws CommException {
        rs232Logger_.finest("Trying to open Rs232 port (" + getName() + ") with " + getParameters());
        CommPortIdentifier pid;
        try {
            // The name used is the one mapped in the constructor, for example "/dev/ttyS0" on
            // Linux.
            pid = CommPortIdentifier.getPortIdentifier(getName());
        } catch (NoSuchPortException n) {
            //Dump what ports are available
            Enumeration ids = CommPortIdentifier.getPortIdentifiers();
            String pidnames = "";
            while(ids.hasMoreElements()) {
                CommPortIdentifier idp = (CommPortIdentifier)(ids.nextElement());
                // Only serial ports are listed, so an empty list can also mean that only parallel
                // ports exist.
                if(idp.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                    if(pidnames.length() > 0) pidnames += ", ";
                    pidnames += idp.getName();
                }
            }
            if(!(pidnames.length() > 0))
                rs232Logger_.warning("Could not list available COM ports. The javax.comm package is possibly not configured properly?");
            else
                rs232Logger_.warning("No such COM port `" + getName() + "'. " +
                                     "Available COM ports are: " + pidnames);
            rs232Logger_.finest("chaining NoSuchPortException: " + n);
            CommException c = new CommException (n, getName());
            throw c;
        }
        try {
            //TODO: Parameterize port open timeout (1 sec. now)
            port_ = (SerialPort)(pid.open("jcomm.rs232", 1000));
        } 
        catch (PortInUseException pe) {
            rs232Logger_.warning("COM port `" + getName() + "' already in use");
            CommException c = new CommException (pe, getName());
            throw c;
        }
        
        rs232Logger_.finest("Ok, Rs232 port (" + getName() + ") opened!");
        
        // If configuration fails here, the port is left open and port_ stays set. A later close()
        // releases it.
        useParameters(getParameters());
        
        // Maybe one won't to wait for incoming data
        if (!forceNoWaitForIncoming) {
            
            rs232Logger_.finest("Rs232 connection now active. Waiting for incoming data for " + timeout + " ms...");
            
            byte[] b = new byte[1];

            // Use ConnectionBase'ish read with the connect timeout
            long t_byte = getByteReadTimeout();
            long t_total = getTotalReadTimeout();
            int read = -1;
            // The connect timeout temporarily replaces both read timeouts, then is restored even
            // if the read throws.
            setReadTimeouts(timeout, timeout);
            try {
                read = doRead(b, 1);
            } finally {
                // Restore the previous timeouts
                setReadTimeouts(t_total, t_byte);
            }
                            
            // The read returns 0 on timeout, and a peer close throws. Any result other than one
            // byte is reported as a connect timeout.
            if (read != 1) {
                rs232Logger_.finest("throwing new ConnectTimeoutException");
                CommException c = new ConnectTimeoutException(getName());
                c.appendInfo("Timeout " + timeout + " ms");
                throw c;
            }
            
            rs232Logger_.finest("Ok, bytes available for reading on serial port! (starting with 0x" + LogUtil.getByteToHexStr(b[0]) + " ...)");
            
            // Keep the first byte for the next read
            readCache_.append(b[0]);
        }
    }

    public SerialPort getPort() {
        return port_;
    }
    
    protected Logger rs232Logger_;
    protected SerialPort port_;

    protected String portName_;
    
    /** RS232 parameters. */
    protected Rs232Parameters parameters_;
  
    /** Bytes already received from the port but not yet returned by a read. */
    protected ByteBuffer readCache_;
    protected Timer timerRxTo_;
    /**
     * This holds the last receive timeout applied to the port, in ms; -1 means none has been set
     * yet.
     */
    protected int lastRxTo_;

    /**
     * Once set, this is never cleared, so the connection cannot read again.
     */
    protected boolean readClosedByPeer_;
    protected boolean writeClosedByPeer_;
}
