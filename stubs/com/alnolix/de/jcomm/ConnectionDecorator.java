// Stand-in for the Alnolix connection decorator: passes everything to the wrapped connection.
package com.alnolix.de.jcomm;

import com.alnolix.de.jutils.ByteBuffer;

public class ConnectionDecorator extends Connection {
    protected final Connection decorated_;
    protected String decoratorName_;

    public ConnectionDecorator(Connection decorated) throws CommException {
        super(decorated.getTotalReadTimeout(), decorated.getByteReadTimeout(), decorated.getTotalWriteTimeout(), decorated.getByteWriteTimeout());
        this.decorated_ = decorated;
        this.decoratorName_ = decorated.getName();
    }

    public Connection getConnection() {
        return decorated_;
    }

    @Override
    public String getName() throws CommException {
        return decoratorName_;
    }

    @Override
    public String getConnectionName() {
        return decorated_.getConnectionName();
    }

    @Override
    public void getNetworkInfo(StringBuffer proto, StringBuffer lname, StringBuffer rname, StringBuffer appName) throws CommException {
        decorated_.getNetworkInfo(proto, lname, rname, appName);
    }

    @Override
    public void establish() throws CommException {
        decorated_.establish();
    }

    @Override
    public void destroy() throws CommException {
        decorated_.destroy();
    }

    @Override
    protected int doWrite(byte[] bytes) throws CommException {
        return decorated_.write(bytes);
    }

    @Override
    protected int doRead(byte[] bytes, int bytesToRead) throws CommException {
        return decorated_.read(bytes, bytesToRead);
    }

    @Override
    protected void doClear() throws CommException {
        decorated_.clear();
    }

    @Override
    protected void doHandleMessage(String target, String action, ByteBuffer in, ByteBuffer out) throws CommException {
        decorated_.handleMessage(target, action, in, out);
    }

    @Override
    public void setReadTimeouts(long total, long perByte) {
        super.setReadTimeouts(total, perByte);
        decorated_.setReadTimeouts(total, perByte);
    }

    @Override
    public void setWriteTimeouts(long total, long perByte) {
        super.setWriteTimeouts(total, perByte);
        decorated_.setWriteTimeouts(total, perByte);
    }
}
