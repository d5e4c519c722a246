// Stand-in for the Alnolix connector factory: "host:port" (or "tcp:host:port") gives a TCP
// connector, "rs232:PORT" a serial one.
package com.alnolix.de.jcomm;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class ConnectorCreator {

    public static Connector createConnector(final String target) throws CommException {
        String t = target.startsWith("tcp:") ? target.substring(4) : target;
        if (t.startsWith("rs232:")) {
            final String port = t.substring(6);
            return new Connector(60000) {
                @Override
                protected Connection doConnect() throws CommException {
                    Rs232Connection c = new Rs232Connection(port, new Rs232Parameters(9600, 8, 0, 1, 0));
                    c.doConnect(totalOpenTimeout_, true);
                    return c;
                }

                @Override
                protected void doDisconnect(Connection c) {
                }

                @Override
                public String getName() {
                    return target;
                }

                @Override
                public void getNetworkInfo(StringBuffer type, StringBuffer ownAddr, StringBuffer peerAddr, StringBuffer detail) {
                    type.replace(0, type.length(), "rs232");
                    peerAddr.replace(0, peerAddr.length(), port);
                }
            };
        }
        int idx = t.lastIndexOf(':');
        if (idx <= 0) {
            CommException e = new CommException(target);
            e.appendInfo("invalid target");
            throw e;
        }
        final String host = t.substring(0, idx);
        final int port = Integer.parseInt(t.substring(idx + 1));
        return new Connector(60000) {
            private Socket socket;

            @Override
            protected Connection doConnect() throws CommException {
                socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(host, port), (int) totalOpenTimeout_);
                    return new JavaStreamConnection(socket.getInputStream(), socket.getOutputStream());
                } catch (SocketTimeoutException e) {
                    throw new ConnectTimeoutException(e, target);
                } catch (ConnectException e) {
                    throw new ConnectionRefusedException(e, target);
                } catch (IOException e) {
                    throw new CommException(e, target);
                }
            }

            @Override
            protected void doDisconnect(Connection c) throws CommException {
                try {
                    socket.close();
                } catch (IOException e) {
                    throw new CommException(e, target);
                }
            }

            @Override
            public String getName() {
                return target;
            }

            @Override
            public void getNetworkInfo(StringBuffer type, StringBuffer ownAddr, StringBuffer peerAddr, StringBuffer detail) {
                type.replace(0, type.length(), "tcp");
                peerAddr.replace(0, peerAddr.length(), host + ":" + port);
            }
        };
    }
}
