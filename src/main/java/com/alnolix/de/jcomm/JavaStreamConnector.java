package com.alnolix.de.jcomm;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Logger;

/**
 * This <i>pseudo</i> connector can be used to create a
 * {@link JavaStreamConnection} from an arbitrary <i>Java stream</i>.
 */
public class JavaStreamConnector extends Connector {
    
    /** Create connector using default timeouts.
        @param in Java input stream to create connection from.
        @param out Java output stream to create connection from.
        @exception CommException Connector could not be constructed. */
    public JavaStreamConnector (InputStream in, OutputStream out) 
        throws CommException {
        // Uses a 6000 ms open timeout. The defaults below are 60 s total and 6 s per byte for both
        // reads and writes.
        super(6000);
        in_ = in;
        out_ = out;
        // These defaults are only stored here; every connection created by doConnect gets them.
        defaultTotalReadTimeout_  = 60000;
        defaultByteReadTimeout_   =  6000;
        defaultTotalWriteTimeout_ = 60000;
        defaultByteWriteTimeout_  =  6000;
        Logger.getLogger("com.alnolix.de.jcomm.ctrl").finest("JavaStreamConnector constructed");
    }

    /** Create connector.
        @param in Java input stream to create connection from.
        @param out Java output stream to create connection from. 
        @param totalOpenTimeout Maximum time to wait for connection opening (in ms).
        @param defaultTotalReadTimeout Default maximum time to wait before read()
        call returns (in ms) in passive mode (i.e. no data is immediately received 
        from the opponent).
        @param defaultByteReadTimeout Default maximum time to wait for each byte
        to return from read() call (i.e. intercharacter timeout, in ms).
        @param defaultTotalWriteTimeout  Default maximum time to wait before write()
        call returns (in ms).
        @param defaultByteWriteTimeout Default maximum time to wait for each 
        character to return from write() call writes (i.e. intercharacter timeout, in ms).
        @exception CommException Connector could not be constructed. */
    public JavaStreamConnector (InputStream in, OutputStream out, 
                                long totalOpenTimeout, long defaultTotalReadTimeout, 
                                long defaultByteReadTimeout, long defaultTotalWriteTimeout, 
                                long defaultByteWriteTimeout)
        throws CommException {
        // The open timeout goes to the base class, and the four read/write defaults are handed on
        // to each connection.
        super(totalOpenTimeout);
        in_ = in;
        out_ = out;
        defaultTotalReadTimeout_  = defaultTotalReadTimeout;
        defaultByteReadTimeout_   = defaultByteReadTimeout;
        defaultTotalWriteTimeout_ = defaultTotalWriteTimeout;
        defaultByteWriteTimeout_  = defaultByteWriteTimeout;
        Logger.getLogger("com.alnolix.de.jcomm.ctrl").finest("JavaStreamConnector constructed");
    }
    
    /** Destroy this connector. Also disconnects all connections. */
    public void destroy() 
        throws CommException {
        // Connections are disconnected before super.destroy() so that none outlives its connector.
        ctrlLogger_.finest("~JavaStreamConnector...");
        disconnectAll();
        ctrlLogger_.finest("JavaStreamConnector destroyed");
        super.destroy();
    }
    
    /** Get an <i>informal</i> network address description of this connection.
        @param type Receives type of connection: "javastream".
        @param ownAddr Receives own address. Receives empty string.
        @param peerAddr Receives peer's address. Receives empty string.
        @param comment Array of lines of descriptive text. Left unchanged. */
    public void getNetworkInfo (StringBuffer type, StringBuffer ownAddr, 
                                StringBuffer peerAddr, StringBuffer comment) 
        throws CommException {
        // Each buffer's whole content is replaced, not appended to. The comment buffer is never
        // touched.
        type.replace(0, type.length(), "javastream");
        ownAddr.replace(0, ownAddr.length(), "");
        peerAddr.replace(0, peerAddr.length(), "");
    }
    
    /** Doesn't connect anything because there is no remote/peer side.
        @return Newly created connection. 
        @exception CommException: Constructor of connection throws. */
    protected Connection doConnect () 
        throws CommException {
        // Each call wraps the same cached stream pair, so several connections from one connector
        // share one input and one output stream.
        return new JavaStreamConnection(in_, out_, 
                                        defaultTotalReadTimeout_, defaultByteReadTimeout_, 
                                        defaultTotalWriteTimeout_, defaultByteWriteTimeout_);
    }

    /**
     * The caller's streams are never closed here, so the caller keeps ownership of them.
     */
    protected void doDisconnect (Connection c) 
        throws CommException {
        // Nothing to do: there is no peer side
    }
    
    public String getName () {
        return "JavaStreamConnector";
    }
    
    /* Cached Java streams to be used by the connection */
    private InputStream  in_;
    private OutputStream out_;

    private long defaultTotalReadTimeout_;
    private long defaultByteReadTimeout_;
    private long defaultTotalWriteTimeout_;
    private long defaultByteWriteTimeout_;   
}
