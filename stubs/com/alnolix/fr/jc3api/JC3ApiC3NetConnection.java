// Stand-in for the Alnolix C3NET link over a transport connection: plain TCP, or RS232-like
// blocks acknowledged with ENQ/ACK.
package com.alnolix.fr.jc3api;

import com.alnolix.de.jcomm.CommException;
import com.alnolix.de.jcomm.Connection;
import com.alnolix.de.jcomm.ConnectionDecorator;

import org.apache.log4j.Logger;

public class JC3ApiC3NetConnection extends ConnectionDecorator implements JC3ApiConstants {

    protected final Logger logger_;
    protected final int blockSize_;

    protected JC3ApiC3NetConnection(Connection connection, int blockSize, String name, Logger logger) throws CommException {
        super(connection);
        logger_ = logger;
        blockSize_ = blockSize;
        decoratorName_ = name + " (" + connection.getConnectionName() + ")";
    }

    public static JC3ApiC3NetConnection getRs232Connection(Connection connection, int blockSize, Logger logger) throws CommException {
        return new JC3ApiC3NetConnection(connection, blockSize, "C3NET RS232 connection", logger);
    }

    public static JC3ApiC3NetConnection getTcpIpConnection(Connection connection, Logger logger) throws CommException {
        return new JC3ApiC3NetConnection(connection, 0, "C3NET TCP/IP connection", logger);
    }

    /** Writes in blocks of blockSize (all at once over TCP). */
    @Override
    protected int doWrite(byte[] bytes) throws CommException {
        if (blockSize_ <= 0 || bytes.length <= blockSize_) {
            return super.doWrite(bytes);
        }
        int written = 0;
        while (written < bytes.length) {
            int n = Math.min(blockSize_, bytes.length - written);
            byte[] block = new byte[n];
            System.arraycopy(bytes, written, block, 0, n);
            int w = super.doWrite(block);
            written += w;
            if (w < n) break;
        }
        return written;
    }

    /** Reads with a one-off total timeout. */
    public int read(byte[] bytes, int bytesToRead, long timeoutMillis) throws CommException {
        return read(bytes, bytesToRead, timeoutMillis, timeoutMillis);
    }
}
