// Stand-in for the Alnolix connection: a byte link with read/write timeouts. Public calls go through
// the do* steps that concrete connections and decorators implement.
package com.alnolix.de.jcomm;

import com.alnolix.de.jutils.ByteBuffer;

import java.util.logging.Logger;

public abstract class Connection {
    protected Logger controlLogger_ = Logger.getLogger("com.alnolix.de.jcomm.ctrl");
    private long totalReadTimeout;
    private long byteReadTimeout;
    private long totalWriteTimeout;
    private long byteWriteTimeout;

    protected Connection(long totalReadTimeout, long byteReadTimeout, long totalWriteTimeout, long byteWriteTimeout) {
        this.totalReadTimeout = totalReadTimeout;
        this.byteReadTimeout = byteReadTimeout;
        this.totalWriteTimeout = totalWriteTimeout;
        this.byteWriteTimeout = byteWriteTimeout;
    }

    public abstract String getName() throws CommException;

    public String getConnectionName() {
        try {
            return getName();
        } catch (CommException e) {
            return "?";
        }
    }

    public abstract void getNetworkInfo(StringBuffer proto, StringBuffer lname, StringBuffer rname, StringBuffer appName) throws CommException;

    protected abstract int doWrite(byte[] bytes) throws CommException;

    protected abstract int doRead(byte[] bytes, int bytesToRead) throws CommException;

    protected abstract void doClear() throws CommException;

    protected void doHandleMessage(String target, String action, ByteBuffer in, ByteBuffer out) throws CommException {
    }

    /** Makes the link usable (nothing to do for most links). */
    public void establish() throws CommException {
    }

    public void destroy() throws CommException {
    }

    public int write(byte[] bytes) throws CommException {
        return doWrite(bytes);
    }

    /** Writes everything or throws. */
    public void pedanticWrite(byte[] bytes) throws CommException {
        if (write(bytes) != bytes.length) {
            CommException e = new CommException(getConnectionName());
            e.appendInfo("incomplete write");
            throw e;
        }
    }

    public void pedanticWrite(ByteBuffer bytes) throws CommException {
        pedanticWrite(bytes.getArray());
    }

    public void pedanticWrite(byte b) throws CommException {
        pedanticWrite(new byte[]{b});
    }

    public int read(byte[] bytes, int bytesToRead) throws CommException {
        return doRead(bytes, bytesToRead);
    }

    /** Read with its own timeouts for this call. */
    public int read(byte[] bytes, int bytesToRead, long totalTimeout, long byteTimeout) throws CommException {
        long t = getTotalReadTimeout(), b = getByteReadTimeout();
        setReadTimeouts(totalTimeout, byteTimeout);
        try {
            return read(bytes, bytesToRead);
        } finally {
            setReadTimeouts(t, b);
        }
    }

    /** Write with its own timeouts for this call. */
    public int write(byte[] bytes, long totalTimeout, long byteTimeout) throws CommException {
        long t = getTotalWriteTimeout(), b = getByteWriteTimeout();
        setWriteTimeouts(totalTimeout, byteTimeout);
        try {
            return write(bytes);
        } finally {
            setWriteTimeouts(t, b);
        }
    }

    public int read(byte[] bytes) throws CommException {
        return read(bytes, bytes.length);
    }

    public void clear() throws CommException {
        doClear();
    }

    public void handleMessage(String target, String action, ByteBuffer in, ByteBuffer out) throws CommException {
        doHandleMessage(target, action, in, out);
    }

    public void setReadTimeouts(long total, long perByte) {
        totalReadTimeout = total;
        byteReadTimeout = perByte;
    }

    public void setWriteTimeouts(long total, long perByte) {
        totalWriteTimeout = total;
        byteWriteTimeout = perByte;
    }

    public long getTotalReadTimeout() {
        return totalReadTimeout;
    }

    public long getByteReadTimeout() {
        return byteReadTimeout;
    }

    public long getTotalWriteTimeout() {
        return totalWriteTimeout;
    }

    public long getByteWriteTimeout() {
        return byteWriteTimeout;
    }
}
