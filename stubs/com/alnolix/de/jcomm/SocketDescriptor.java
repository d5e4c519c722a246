// Stand-in for the Alnolix socket descriptor: a TCP socket that can be bound, connected with a
// timeout, and asked its local port.
package com.alnolix.de.jcomm;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketDescriptor {
    private final Socket socket;

    public SocketDescriptor(Socket socket) {
        this.socket = socket;
    }

    public SocketDescriptor() {
        this(new Socket());
    }

    public Socket getSocket() {
        return socket;
    }

    public void bind(InetSocketAddress address) throws CommException {
        try {
            socket.bind(address);
        } catch (IOException e) {
            throw new CommException(e, String.valueOf(address));
        }
    }

    public void connect(InetSocketAddress address, long timeout) throws CommException {
        try {
            socket.connect(address, (int) timeout);
        } catch (java.net.SocketTimeoutException e) {
            throw new ConnectTimeoutException(e, String.valueOf(address));
        } catch (java.net.ConnectException e) {
            throw new ConnectionRefusedException(e, String.valueOf(address));
        } catch (IOException e) {
            throw new CommException(e, String.valueOf(address));
        }
    }

    public int getLocalPort() {
        return socket.getLocalPort();
    }
}
