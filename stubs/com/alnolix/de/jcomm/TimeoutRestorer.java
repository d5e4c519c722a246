// Stand-in for the Alnolix helper that keeps a connection's timeouts and puts them back.
package com.alnolix.de.jcomm;

public class TimeoutRestorer {
    private final Connection connection;
    private final long totalRead, byteRead, totalWrite, byteWrite;

    public TimeoutRestorer(Connection connection) {
        this.connection = connection;
        this.totalRead = connection.getTotalReadTimeout();
        this.byteRead = connection.getByteReadTimeout();
        this.totalWrite = connection.getTotalWriteTimeout();
        this.byteWrite = connection.getByteWriteTimeout();
    }

    public void restore() {
        connection.setReadTimeouts(totalRead, byteRead);
        connection.setWriteTimeouts(totalWrite, byteWrite);
    }
}
