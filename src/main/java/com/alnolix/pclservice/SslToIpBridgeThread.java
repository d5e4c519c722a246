/*
 * Relays bytes one way, from a plain TCP connection on the local host to the output stream of a
 * SslServerThread. run connects to the local port while the SSL server reports its socket running,
 * retrying once a second on failure. It then reads chunks of up to 1024 bytes and writes each one
 * to the SSL server's m_os. A read that returns nothing, a missing m_os or an I/O error ends the
 * relay. The thread then closes its own streams, the SSL server's input stream and SSL socket, and
 * the local socket, and exits.
 */
package com.alnolix.pclservice;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

class SslToIpBridgeThread extends Thread {
    /**
     * Local TCP port that run connects to; it is set only by the constructor.
     */
    private int m_port;
    // Data-streams used inside
    public DataInputStream m_is;
    /**
     * m_is and m_os wrap the local socket's streams; they are public and are closed in the finally
     * block of run.
     */
    public DataOutputStream m_os;
    // ref to SslServerThread content
    public SslServerThread m_sslServerThread;    // The whole object is here !

    /**
     * Stores the target port and the server whose m_os receives the relayed bytes; no connection
     * is made until the thread is started.
     */
    public SslToIpBridgeThread(int _port, SslServerThread _sslServerThread) {
        m_port=_port;
        m_sslServerThread=_sslServerThread;
    }

    @Override
    public void run() {
        Socket socket=null;
            PclService.PclLog.d("PCLSERVICELIB_2.12.01", getClass().getName() + String.format("(%d<->%d) START THREAD",
                    m_sslServerThread.m_sslPort, m_port));
        // Only the failed-connect path loops back; every other path reaches the break after one
        // bridge session.
        while (true) {
            // When getSocketRunning returns false the connect step is skipped and socket stays
            // null.
            if (m_sslServerThread.getSocketRunning()) {
                try {
                    socket = new Socket(InetAddress.getLocalHost(), m_port);//Constructs a socket and  connects it to the specified port number on the specified local host.
                    PclService.PclLog.d("PCLSERVICELIB_2.12.01", getClass().getName() + String.format("(%d<->%d) CONNECTED",
                            m_sslServerThread.m_sslPort, m_port));
                } catch (IOException e) {
                    PclService.PclLog.e("PCLSERVICELIB_2.12.01", getClass().getName() + String.format("(%d<->%d) IOException: ",
                            m_sslServerThread.m_sslPort, m_port) + Log.getStackTraceString(e));
                    try {
                        // Waits one second before the next attempt, so a local listener that is
                        // not up yet is polled about once per second.
                        sleep(1000);
                    } catch (InterruptedException iex) {
                        // Nothing
                    }
                    // Retry the connection without closing anything
                    continue;
                }
            }
            try {
                // When the SSL server is no longer running, socket is still null here
                m_is = new DataInputStream(socket.getInputStream());
                m_os = new DataOutputStream(socket.getOutputStream());

                PclService.PclLog.d("PCLSERVICELIB_2.12.01", getClass().getName() + String.format("(%d<->%d) START BRIDGE",
                    m_sslServerThread.m_sslPort, m_port));
                // The server's running flag is checked again before each read, but a read already
                // blocked returns only when data arrives or the peer closes.
                while(m_sslServerThread.getSocketRunning() && socket != null) {
                    byte buffer[] = new byte[1024];
                    // read blocks until at least one byte is available and returns -1 at end of
                    // stream, for example when the local peer closes; that case leads to the throw
                    // below.
                    int len= m_is.read(buffer);
                    // Only the bytes actually read are forwarded: a 300-byte read writes buffer[0]
                    // through buffer[299].
                    if ((m_sslServerThread.m_os != null) && (len>0)) {
                        m_sslServerThread.m_os.write(buffer, 0, len);
                    }
                    else {
                        if (m_sslServerThread.m_os == null) {
                            PclService.PclLog.d("PCLSERVICELIB_2.12.01", getClass().getName() + String.format("(%d<->%d) BRIDGE EXCEPTION os == null",
                                    m_sslServerThread.m_sslPort, m_port));
                        }
                        else {
                            PclService.PclLog.d("PCLSERVICELIB_2.12.01", getClass().getName() + String.format("(%d<->%d) BRIDGE EXCEPTION len=%d",
                                    m_sslServerThread.m_sslPort, m_port, len));
                        }
                        // Throwing sends the end-of-stream case and the missing-output case
                        // through the same catch and cleanup path as real I/O errors.
                        IOException e = new IOException();
                        throw e;
                    }
                } // while
                PclService.PclLog.d("PCLSERVICELIB_2.12.01", getClass().getName() + String.format("(%d<->%d) STOP BRIDGE",
                        m_sslServerThread.m_sslPort, m_port));
            } catch (IOException e) {
                PclService.PclLog.e("PCLSERVICELIB_2.12.01", getClass().getName() + String.format("(%d<->%d) IOException: ",
                        m_sslServerThread.m_sslPort, m_port) + Log.getStackTraceString(e));
            } catch (NullPointerException eN) {
                PclService.PclLog.e("PCLSERVICELIB_2.12.01", getClass().getName() + String.format("(%d<->%d) IOException: ",
                        m_sslServerThread.m_sslPort, m_port) + Log.getStackTraceString(eN));
            } finally {
                try {if (m_is != null) m_is.close(); } catch (IOException e) {
                    PclService.PclLog.e("PCLSERVICELIB_2.12.01", getClass().getName() + String.format("(%d<->%d) IOException: ",
                            m_sslServerThread.m_sslPort, m_port) + Log.getStackTraceString(e));
                }
                try {if (m_os != null) m_os.close(); } catch (IOException e) {
                    PclService.PclLog.e("PCLSERVICELIB_2.12.01", getClass().getName() + String.format("(%d<->%d) Exception: ",
                            m_sslServerThread.m_sslPort, m_port) + Log.getStackTraceString(e));
                }
                // Closing the SSL server's input stream and SSL socket ends that side of the
                // session together with this bridge.
                try {
                    if (m_sslServerThread.m_is != null) m_sslServerThread.m_is.close();
                    if (m_sslServerThread.m_sslSocket != null) m_sslServerThread.m_sslSocket.close();
                } catch (Exception e) {
                    PclService.PclLog.e("PCLSERVICELIB_2.12.01", getClass().getName() + String.format("(%d<->%d) Exception: ",
                            m_sslServerThread.m_sslPort, m_port) + Log.getStackTraceString(e));
                }
                // The local socket is closed last, after both wrapping streams, and a failure here
                // is only logged.
                try {
                    if (socket != null) socket.close();
                    PclService.PclLog.d("PCLSERVICELIB_2.12.01", getClass().getName() + String.format("(%d<->%d) Socket closed",
                            m_sslServerThread.m_sslPort, m_port));
                } catch (IOException e) {
                    PclService.PclLog.e("PCLSERVICELIB_2.12.01", getClass().getName() + String.format("(%d<->%d) Exception:",
                            m_sslServerThread.m_sslPort, m_port) + Log.getStackTraceString(e));
                }
            }
            // Once the bridge has ended, the thread stops
            break;
        }   // while
        // Reached after the single bridge session, so a new bridge needs a new thread.
        PclService.PclLog.d("PCLSERVICELIB_2.12.01", getClass().getName() + String.format("(%d<->%d) STOP THREAD",
                m_sslServerThread.m_sslPort, m_port));
    }   // run

}   //  class SslToIpBridgeThread extends Thread
