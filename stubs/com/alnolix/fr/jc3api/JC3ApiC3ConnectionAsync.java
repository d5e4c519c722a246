// Stand-in for the Alnolix asynchronous C3 link decorator: reads come from a cache that the
// concrete protocol fills one frame at a time (readFrame).
package com.alnolix.fr.jc3api;

import com.alnolix.de.jcomm.CommException;
import com.alnolix.de.jcomm.Connection;
import com.alnolix.de.jcomm.ConnectionDecorator;
import com.alnolix.de.jutils.ByteBuffer;

import org.apache.log4j.Logger;

public abstract class JC3ApiC3ConnectionAsync extends ConnectionDecorator implements JC3ApiConstants {

    /** Wait for an ACK (ms). */
    protected static final long ACK_WAIT_TIMEOUT = 3000;
    /** Inter-character wait (ms). */
    protected static final long INTER_CHAR_TIMEOUT = 2000;

    protected final Logger logger_;
    protected final ByteBuffer readCache_ = new ByteBuffer();

    public JC3ApiC3ConnectionAsync(Connection connection, Logger logger) throws CommException {
        super(connection);
        logger_ = logger != null ? logger : Logger.getLogger("JC3Api");
    }

    /** Reads one frame into readCache_. */
    protected abstract void readFrame(int numchar) throws CommException;

    @Override
    protected int doRead(byte[] data, int len) throws CommException {
        if (readCache_.getLength() == 0) {
            readFrame(len);
        }
        int n = Math.min(len, readCache_.getLength());
        byte[] cached = readCache_.getArray();
        System.arraycopy(cached, 0, data, 0, n);
        readCache_.remove(0, n);
        return n;
    }

    protected void configureAckWaitTimeouts() {
        getConnection().setReadTimeouts(ACK_WAIT_TIMEOUT, ACK_WAIT_TIMEOUT);
    }

    protected void configureInterCharTimeouts() {
        getConnection().setReadTimeouts(INTER_CHAR_TIMEOUT, INTER_CHAR_TIMEOUT);
    }

    protected void warnForNonExpectedByte(byte got, byte expected, String expectedName) {
        if (got != expected) {
            logger_.warn(String.format("Got 0x%02X while expecting %s (0x%02X)", got, expectedName, expected));
        }
    }
}
