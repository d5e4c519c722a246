/*
 * Accepts TLS connections on one port and relays the bytes each client sends to a bridge thread
 * tied to a TCP port. run() loops while m_socketRunning is true. Each pass calls initSslContext to
 * load a PKCS12 key store, plus an optional trust store that turns on client authentication. It
 * then calls createSslServerSocket to bind the server socket, retrying while the port is busy, and
 * accepts clients one at a time. For each client it opens the public stream fields, starts an
 * SslToIpBridgeThread given this object, and copies every chunk read into the bridge's output
 * stream. notifySSL tracks a "loaded" and a "handshaken" flag and broadcasts an intent only when
 * their combined value changes. setSocketRunning(false) ends all loops from another thread.
 */
package com.alnolix.pclservice;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alnolix.pclservice.PclService.PclLog;
import com.alnolix.pclutilities.SslObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

/**
 * Thread accepting SSL connections and bridging them to a TCP port
 */
class SslServerThread extends Thread {
    private static final String TAG = "PCLSERVICELIB_2.12.01";
    /**
     * Handshake half of the state kept by notifySSL; the broadcast value is this flag ANDed with
     * mSslLoadValid.
     */
    private boolean mSslHandShakeValid = false;
    /**
     * Load half of the notifySSL state: true after TO_CONNECT, false after CERT_TO_LOAD or
     * INVALID_LOAD.
     */
    private boolean mSslLoadValid = false;

    /**
     * Created anew on every pass of the outer loop in run() and closed by clean(), so the next
     * pass can bind the port again.
     */
    SSLServerSocket m_sslServerSocket = null;
    /**
     * Replaced on each accept; closeSocket() closes it but never resets it to null.
     */
    SSLSocket m_sslSocket = null;
    /**
     * Opened on the accepted socket in run() and public, so the bridge, which receives this
     * object, can reach it.
     */
    public DataOutputStream m_os;
    public DataInputStream m_is;

    /**
     * Loop condition for run(), createSslServerSocket() and the relay loop; all three recheck it
     * at least once per timeout.
     */
    private Boolean m_socketRunning = true;

    private SslObject m_sslKeyStore;

    /**
     * Null means no client authentication; the constructor derives m_mutualAuthentication from
     * this alone.
     */
    private SslObject m_sslTrustStore = null;
    Context m_context;

    private boolean m_mutualAuthentication;
    /**
     * Stays null until initSslContext succeeds, so createSslServerSocket must only run after it.
     */
    private SSLServerSocketFactory m_factory;
    /**
     * Bound by the server socket and also printed in every log line to tell instances apart.
     */
    int m_sslPort;
    /**
     * Only passed to the bridge thread; this class never opens it itself.
     */
    private int m_tcpPort;

    /**
     * Constructor
     *
     * @param ctx handle to the context (required)
     * @param sslKeyStore the keyStore
     * @param sslPort the SSL port
     * @param tcpPort the tcp port
     * @param sslTrustStore The trust store (needed if mutual authentication is required)
     */
    public SslServerThread (final Context ctx, final SslObject sslKeyStore, final int sslPort, final int tcpPort,
                            final SslObject sslTrustStore) {
        m_context = ctx;
        m_sslKeyStore = sslKeyStore;
        m_sslTrustStore = sslTrustStore;
        if (sslTrustStore != null) {
            PclLog.d(TAG, "Mutual Authentification required");
            m_mutualAuthentication = true;
        } else {
            m_mutualAuthentication = false;
        }
        m_factory = null;
        m_sslPort = sslPort;
        m_tcpPort = tcpPort;
    }

    public Boolean getSocketRunning() {
        return m_socketRunning;
    }

    /**
     * Passing false also interrupts this thread so a pending sleep() ends early; blocking accept
     * and read calls end through their own timeouts (1 s and 5 s).
     */
    public void setSocketRunning(final Boolean bRunning) {
        m_socketRunning = bRunning;
        if (!bRunning)
            this.interrupt();
    }

    /**
     * This method initializes the SSL context
     *
     * @return true on success
     */
    private boolean initSslContext() {
        // Stays false unless every step below succeeds; run() then ends the thread instead of
        // retrying.
        boolean fResult = false;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            String type = KeyManagerFactory.getDefaultAlgorithm();
            KeyManagerFactory factory = KeyManagerFactory.getInstance(type);
            // Both the file and its private keys are opened with the same password from
            // m_sslKeyStore.
            KeyStore ks = KeyStore.getInstance("PKCS12");
            FileInputStream isKa = null;
            try {
                // A non-null path is read directly; otherwise the named file is opened from the
                // private files of the package given by getPackage().
                String path = m_sslKeyStore.getPath();
                if (path != null) {
                    isKa = new FileInputStream(path);
                } else {
                    isKa = m_context.createPackageContext(m_sslKeyStore.getPackage(), 0)
                            .openFileInput(m_sslKeyStore.getName());
                }
                ks.load(isKa, m_sslKeyStore.getPassword().toCharArray());
                factory.init(ks, m_sslKeyStore.getPassword().toCharArray());

                // check not before and not after (an empty key store fails here)
                Enumeration<String> e = ks.aliases();
                // The first alias is fetched before hasMoreElements is checked, so an empty store
                // throws NoSuchElementException. That exception reaches the generic catch below,
                // which sends no INVALID_LOAD. Each certificate's checkValidity compares its
                // validity dates with the current time.
                do {
                    String item = e.nextElement();
                    ((X509Certificate) ks.getCertificate(item)).checkValidity();
                } while (e.hasMoreElements());
            } catch (FileNotFoundException ffnf) {
                // Each listed failure sends INVALID_LOAD before the wrapped rethrow. Anything
                // else, such as an IOException from a wrong password, is rethrown without a
                // notification.
                notifySSL(SslState.INVALID_LOAD);
                throw new Exception(ffnf);
            } catch (KeyStoreException kse) {
                notifySSL(SslState.INVALID_LOAD);
                throw new Exception(kse);
            } catch (CertificateNotYetValidException cnv) {
                notifySSL(SslState.INVALID_LOAD);
                throw new Exception(cnv);
            } catch (CertificateExpiredException ce) {
                notifySSL(SslState.INVALID_LOAD);
                throw new Exception(ce);
            } catch (NullPointerException npe) {
                notifySSL(SslState.INVALID_LOAD);
                throw new Exception(npe);
            } catch (Exception e) {
                throw new Exception(e);
            } finally {
                // The store stream is closed whether loading succeeded or not; a close failure is
                // only printed.
                if (isKa != null) {
                    try {
                        isKa.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            }
            // Client authentication
            // should we activate mutual authentication?
            // We do this if a trust store is provided
            X509TrustManager[] tm = null;
            // A trust store enables client checking with a PCLTrustManager built from its stream.
            // The stream is closed in the finally block right after construction, so it is not
            // read afterwards.
            if (m_sslTrustStore != null) {
                FileInputStream isTa = null;
                try {
                    String path = m_sslTrustStore.getPath();
                    if (path != null) {
                        isTa = new FileInputStream(path);
                    } else {
                        isTa = m_context.createPackageContext(m_sslTrustStore.getPackage(), 0)
                                .openFileInput(m_sslTrustStore.getName());
                    }
                    tm = new X509TrustManager[] {new PCLTrustManager(isTa)};
                } catch (FileNotFoundException ffnf) {
                    notifySSL(SslState.INVALID_LOAD);
                    throw new Exception(ffnf);
                } catch (KeyStoreException kse) {
                    notifySSL(SslState.INVALID_LOAD);
                    throw new Exception(kse);
                } catch (CertificateNotYetValidException cnv) {
                    notifySSL(SslState.INVALID_LOAD);
                    throw new Exception(cnv);
                } catch (CertificateExpiredException ce) {
                    notifySSL(SslState.INVALID_LOAD);
                    throw new Exception(ce);
                } catch (NullPointerException npe) {
                    notifySSL(SslState.INVALID_LOAD);
                    throw new Exception(npe);
                } catch (NoSuchAlgorithmException nsae) {
                    notifySSL(SslState.INVALID_LOAD);
                    throw new Exception(nsae);
                } catch (Exception e) {
                    throw new Exception(e);
                } finally {
                    if (isTa != null) {
                        try {
                            isTa.close();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }
                }
            }
            // With tm still null, the platform's default trust managers are used. The key managers
            // come from the factory initialised above.
            sslContext.init(factory.getKeyManagers(), tm, new SecureRandom());
            m_factory = sslContext.getServerSocketFactory();
            // Sets loaded to true and handshaken to false, so no broadcast is sent unless the pair
            // was fully true before.
            notifySSL(SslState.TO_CONNECT);
            fResult = true;
        } catch (Exception e) {
            // Every failure ends up here once wrapped, so the caller sees only false and the log.
            PclLog.w(TAG, getClass().getName()
                    + String.format("(%d) initSslContext Exception: ", m_sslPort) + Log.getStackTraceString(e));
        }
        return fResult;
    }

    /**
     * This method propagates the SSL state to the upper layer
     *
     * @param state SSL state to propagate
     */
    public void notifySSL(final SslState state) {
        PclLog.w(TAG, getClass().getName() + String.format("(%d) notifySSL %s", m_sslPort, state.toString()));
        Intent broadcast = new Intent();
        broadcast.setAction("com.alnolix.pclservice.intent.action.SSL_NOTIFY");
        // Starts from the current flags, because HANDSHAKE_INVALID and CONNECTED change only the
        // handshake flag and leave the load flag as it was.
        boolean sslLoaded = mSslLoadValid;
        boolean sslHandShake = mSslHandShakeValid;
        switch(state) {
            case CERT_TO_LOAD:
                sslLoaded = false;
                sslHandShake = false;
                break;

            case INVALID_LOAD:
                sslLoaded = false;
                sslHandShake = false;
                break;

            case TO_CONNECT:
                sslLoaded = true;
                sslHandShake = false;
                break;

            case HANDSHAKE_INVALID:
                sslHandShake = false;
                break;

            case CONNECTED:
                sslHandShake = true;
                break;

            default:
                break;
        }
        // Broadcast only on a change of the combined value. After TO_CONNECT the flags are
        // (true,false); CONNECTED makes them (true,true), so SSL_STATE=true is sent. A repeated
        // CONNECTED sends nothing, and a later HANDSHAKE_INVALID sends SSL_STATE=false.
        if ((sslLoaded && sslHandShake) != (mSslLoadValid && mSslHandShakeValid)) {
            broadcast.putExtra("SSL_STATE", sslLoaded && sslHandShake);
            m_context.sendBroadcast(broadcast);
        }
        // The flags are always stored, even when nothing was broadcast.
        mSslLoadValid = sslLoaded;
        mSslHandShakeValid = sslHandShake;
    }

    /**
     * This method creates the SSL server socket
     *
     * @return true on success
     */
    private boolean createSslServerSocket() {
        boolean fResult = false;
        // Stays true while the bind should be retried. The loop ends on success, on any non-bind
        // error, or when m_socketRunning turns false.
        boolean fNoFail = true;
        while (fNoFail && m_socketRunning) {
            PclLog.d(TAG, getClass().getName() + String.format("(%d) CREATE sslServerSocket", m_sslPort));
            try {
                m_sslServerSocket = (SSLServerSocket) m_factory.createServerSocket();
                // Limits the server to TLSv1, TLSv1.1 and TLSv1.2 whatever the context would
                // otherwise allow.
                m_sslServerSocket.setEnabledProtocols(new String[] {"TLSv1", "TLSv1.1", "TLSv1.2"});
                m_sslServerSocket.setNeedClientAuth(m_mutualAuthentication);
                // Set before bind so the port can be rebound soon after clean() closed the
                // previous server socket.
                m_sslServerSocket.setReuseAddress(true);
                // Makes accept() throw SocketTimeoutException every second, so run() can recheck
                // m_socketRunning.
                m_sslServerSocket.setSoTimeout(1000);
                m_sslServerSocket.bind(new InetSocketAddress(m_sslPort));
                fNoFail = false;
                fResult = true;
            } catch (BindException be) {
                // The port is still taken: the unbound socket is closed, the thread waits one
                // second, and the bind is retried for as long as the thread runs.
                PclLog.e(TAG, getClass().getName()
                        + String.format("(%d) createSslServerSocket BindException: ", m_sslPort)
                        + Log.getStackTraceString(be));
                try {
                    if (m_sslServerSocket != null) {
                        m_sslServerSocket.close();
                    }
                } catch (IOException ioe) {
                    PclLog.e(TAG, getClass().getName() + String.format("(%d) IOException: ", m_sslPort)
                            + Log.getStackTraceString(ioe));
                }
                try {
                    // An interrupt from setSocketRunning(false) only shortens this wait; the loop
                    // then ends because the flag is false.
                    sleep(1000);
                } catch (InterruptedException ie) {
                    PclLog.i(TAG, ie.getMessage());
                }
            } catch (Exception e) {
                PclLog.e(TAG, getClass().getName() + String.format("(%d) createSslServerSocket Exception: ", m_sslPort)
                        + Log.getStackTraceString(e));
                fNoFail = false;
            }
        }
        // fNoFail still true means the loop ended only because the thread was stopped before a
        // bind succeeded.
        if (fNoFail) {
            PclLog.w(TAG, getClass().getName() + String.format("(%d) createSslServerSocket aborted", m_sslPort));
        }
        return fResult;
    }

    /**
     * This method closes the ssl socket
     */
    private void closeSocket() {
        // Closes only the accepted client socket; the server socket is closed in clean().
        try {
            if (m_sslSocket != null) {
                PclLog.d(TAG, getClass().getName() + String.format("(%d) CLOSE sslSocket", m_sslPort));
                m_sslSocket.close();
            }
        } catch (IOException ioe) {
            PclLog.e(TAG, getClass().getName() + String.format("(%d) IOException: ", m_sslPort)
                    + Log.getStackTraceString(ioe));
        }
    }

    /**
     * This method closes the input and output streams
     */
    private void closeStreams() {
        // Each stream is closed in its own try, so a failure on the output stream still lets the
        // input stream be closed.
        try {
            if (m_os != null) {
                PclLog.d(TAG, getClass().getName() + String.format("(%d) CLOSE os", m_sslPort));
                m_os.close();
            }
        } catch (IOException ioe) {
            PclLog.e(TAG, getClass().getName() + String.format("(%d) IOException: ", m_sslPort)
                    + Log.getStackTraceString(ioe));
        }
        try {
            if (m_is != null) {
                PclLog.d(TAG, getClass().getName() + String.format("(%d) CLOSE is", m_sslPort));
                m_is.close();
            }
        } catch (IOException ioe) {
            PclLog.e(TAG, getClass().getName() + String.format("(%d) IOException", m_sslPort)
                    + Log.getStackTraceString(ioe));
        }
    }

    /**
     * This method cleans up properly the thread
     */
    private void clean() {
        // Close the streams (input and output)
        closeStreams();

        // Socket connection closing
        closeSocket();

        // Server closing
        try {
            // Closed last, after the client streams and socket, so the next outer pass can bind
            // the same port.
            if (m_sslServerSocket != null) {
                PclLog.d(TAG, getClass().getName() + String.format("(%d) CLOSE sslServerSocket", m_sslPort));
                m_sslServerSocket.close();
            }
        } catch (IOException ioe) {
            PclLog.e(TAG, getClass().getName() + String.format("(%d) IOException", m_sslPort)
                    + Log.getStackTraceString(ioe));
        }
    }

    /**
     * This method corresponds to the main thread
     */
    @Override
    public void run() {
        PclLog.d(TAG, getClass().getName() + String.format("(%d) START THREAD", m_sslPort));
        // Each pass rebuilds the SSL context, re-reading the store files, and rebinds the server
        // socket before accepting clients again.
        while (m_socketRunning){
            // -----------------------------------------------------------------------------------------------------------------
            // Create the SSL context
            // -----------------------------------------------------------------------------------------------------------------
            if (!initSslContext()) {
                // A load failure stops the thread for good; no retry is made.
                return;
            }

            // -----------------------------------------------------------------------------------------------------------------
            // Create the sslServerSocket
            // -----------------------------------------------------------------------------------------------------------------
            if(!createSslServerSocket()) {
                return;
            }

            // -----------------------------------------------------------------------------------------------------------------
            // Main loop
            // -----------------------------------------------------------------------------------------------------------------
            // Indicates if a fatal error has occurred
            boolean fErr = false;
            // fErr marks errors that need the whole server to be rebuilt; per-client errors only
            // continue this loop.
            while(fErr==false && m_socketRunning){
                // -------------------------------------------------------------------------------------------------------------
                // Waiting for a request from the client on SSL port (blocking call)
                // -------------------------------------------------------------------------------------------------------------
                try {
                    // Accepts one client at a time; no new client is accepted until the relay loop
                    // below ends.
                    m_sslSocket = (SSLSocket)m_sslServerSocket.accept();
                } catch(SocketTimeoutException ste) {
                    // simple time out: nothing to do
                    continue;
                } catch(Exception e) {
                    // Any other accept error leaves this loop, so clean() runs and the outer loop
                    // rebuilds the context and server socket.
                    PclLog.w(TAG, getClass().getName() + String.format("(%d) Exception: ", m_sslPort) + Log.getStackTraceString(e));
                    fErr=true;
                    break;
                }
                // ------------------------------------------------------------------------------------------------------------
                // Opening I/O stream on accepted SSL connection
                // ------------------------------------------------------------------------------------------------------------
                PclLog.d(TAG, getClass().getName() + String.format("(%d) ACCEPTED", m_sslPort));
                try {
                    // A 5 s read timeout lets the relay loop recheck m_socketRunning and whether
                    // the bridge is alive.
                    m_sslSocket.setSoTimeout(5000);
                    m_os = new DataOutputStream(m_sslSocket.getOutputStream());
                    m_is = new DataInputStream(m_sslSocket.getInputStream());
                } catch (SSLHandshakeException e) {
                    // if the exception HandShake then we abort the socket and restart the server
                    PclLog.w(TAG,getClass().getName()
                            + String.format("(%d) Exception: ", m_sslPort) + Log.getStackTraceString(e));
                    // A handshake failure clears the handshake flag, drops the client, waits one
                    // second, and sets fErr so the server is rebuilt from scratch.
                    notifySSL(SslState.HANDSHAKE_INVALID);
                    closeStreams();
                    closeSocket();
                    try {
                        sleep(1000);
                    } catch(InterruptedException ie) {
                        Log.i(TAG, getClass().getName() + String.format("(%d) Exception", m_sslPort), ie);
                    }
                    fErr = true;
                    break;
                } catch(Exception e) {
                    PclLog.i(TAG, getClass().getName() + String.format("(%d) Exception: ", m_sslPort)
                            + Log.getStackTraceString(e));
                    // Other stream errors drop only this client; the server socket stays open and
                    // the next accept follows.
                    closeStreams();
                    closeSocket();
                    try {
                        sleep(1000);
                    } catch(InterruptedException ie) {
                        Log.w(TAG, getClass().getName() + String.format("(%d) Exception", m_sslPort), ie);
                    }
                    continue;
                }
                if (m_sslSocket != null) {
                    notifySSL(SslState.CONNECTED);
                }
                // -------------------------------------------------------------------------------------------------------------
                // Creating the Bridge thread and start it
                // -------------------------------------------------------------------------------------------------------------
                PclLog.d(TAG, getClass().getName() + String.format("(%d) START BRIDGE on port %d", m_sslPort, m_tcpPort));
                // A new bridge is started for every accepted client and is given this object.
                SslToIpBridgeThread bridgeThread = new SslToIpBridgeThread(m_tcpPort, this);
                bridgeThread.start();
                // -------------------------------------------------------------------------------------------------------------
                // Main loop of SSL channel listening
                // -------------------------------------------------------------------------------------------------------------
                while(m_socketRunning && m_sslSocket!=null && bridgeThread.isAlive()) {
                    // ---------------------------------------------------------------------------------------------------------
                    // Reading request from SSL channel (blocking call)
                    // ---------------------------------------------------------------------------------------------------------
                    byte[] rawdata = new byte[1024];
                    int len;
                    try {
                        len = m_is.read(rawdata);
                        // -1 means the client closed the connection; throwing sends it down the
                        // same teardown path as a read error.
                        if(len<0) {
                            PclLog.d(TAG, getClass().getName() + String.format("(%d) READ len=%d", m_sslPort, len));
                            throw new Exception();
                        }
                        // Bytes read while the bridge's m_os is still null are not forwarded.
                        if (bridgeThread.m_os != null && len > 0) {
                            bridgeThread.m_os.write(rawdata, 0, len);
                        }
                    } catch(SocketTimeoutException ste) {
                        // simple time out: do nothing
                    } catch (final Exception e) {
                        // Teardown closes the bridge's input stream, interrupts the bridge, then
                        // closes this client's streams and socket before returning to accept.
                        PclLog.i(TAG, getClass().getName() + String.format("(%d) Exception: ", m_sslPort)+ Log.getStackTraceString(e));
                        // close the bridge input stream
                        try {
                            if (bridgeThread.m_is != null) {
                                bridgeThread.m_is.close();
                            }
                        } catch(Exception exc) {
                            PclLog.e(TAG, getClass().getName() + String.format("(%d) Exception: ", m_sslPort) + Log.getStackTraceString(exc));
                        }
                        // stop bridge
                        PclLog.d(TAG, getClass().getName() + String.format("(%d) INTERRUPT bridgeThread", m_sslPort));
                        bridgeThread.interrupt();
                        closeStreams();
                        closeSocket();
                        break;
                    }
                }
                // Stop bridge only
                PclLog.d(TAG, getClass().getName() + String.format("(%d) STOP BRIDGE", m_sslPort));
            }

            // Cleaning everything
            clean();
            try {
                // The 500 ms pause spaces out rebuilds. When interrupted, the interrupt status is
                // set again on this thread.
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                PclLog.d(TAG, getClass().getName() + String.format("(%d) %s", m_sslPort, ex.getMessage()));
                this.interrupt();
            }
        }
        PclLog.d(TAG, getClass().getName() + String.format("(%d) STOP THREAD", m_sslPort));
    }

    /**
     * Inputs to notifySSL: CERT_TO_LOAD and INVALID_LOAD clear both flags, TO_CONNECT marks loaded
     * only, and HANDSHAKE_INVALID and CONNECTED set the handshake flag.
     */
    public enum SslState {
        CERT_TO_LOAD,
        INVALID_LOAD,
        TO_CONNECT,
        HANDSHAKE_INVALID,
        CONNECTED;
    }
}
