// Stand-in for the Alnolix base of real links (stream, serial port): reads fill the caller's buffer
// from doConcreteRead within the read timeouts; writes go through doConcreteWrite.
package com.alnolix.de.jcomm;

import com.alnolix.de.jutils.ByteBuffer;

public abstract class ConcreteConnectionBase extends Connection {
    protected ByteBuffer readCache_ = new ByteBuffer();

    protected ConcreteConnectionBase(long totalReadTimeout, long byteReadTimeout, long totalWriteTimeout, long byteWriteTimeout, Object unused) {
        super(totalReadTimeout, byteReadTimeout, totalWriteTimeout, byteWriteTimeout);
    }

    protected abstract int doConcreteWrite(byte[] buf) throws CommException;

    protected abstract int doConcreteRead(byte[] buf, int bufsize) throws CommException;

    protected ConnectionTimeouts getReadTimeouts() {
        return new ConnectionTimeoutsAuto(getTotalReadTimeout(), getByteReadTimeout());
    }

    protected ConnectionTimeouts getWriteTimeouts() {
        return new ConnectionTimeoutsAuto(getTotalWriteTimeout(), getByteWriteTimeout());
    }

    /** True to write the buffer byte by byte. */
    protected boolean getWriteMode(byte[] buf, ConnectionTimeouts timeout) {
        return false;
    }

    @Override
    public void getNetworkInfo(StringBuffer proto, StringBuffer lname, StringBuffer rname, StringBuffer appName) throws CommException {
        proto.replace(0, proto.length(), getName());
    }

    @Override
    protected int doWrite(byte[] bytes) throws CommException {
        if (getWriteMode(bytes, new ConnectionTimeoutsAuto(getTotalWriteTimeout(), getByteWriteTimeout()))) {
            int n = 0;
            for (byte b : bytes) {
                n += doConcreteWrite(new byte[]{b});
            }
            return n;
        }
        return doConcreteWrite(bytes);
    }

    @Override
    protected int doRead(byte[] bytes, int bytesToRead) throws CommException {
        int cached = Math.min(readCache_.getLength(), bytesToRead);
        if (cached > 0) {
            System.arraycopy(readCache_.getArray(), 0, bytes, 0, cached);
            readCache_.remove(0, cached);
            return cached;
        }
        return doConcreteRead(bytes, bytesToRead);
    }

    @Override
    protected void doClear() throws CommException {
        readCache_.clear();
    }
}
