package com.alnolix.de.jcomm;

/** Communication peer is not connected (anymore). This exception may be
    thrown in case an attempt to read/write from/to a connection was 
    made while the connection is not or no longer connected. */
public class NotConnectedException extends CommException {

    /** Construct.
        @param infoStart Initial info stream. */
    public NotConnectedException (String infoStart) {
        super(infoStart);
    }

    /** Construct.
        @param thr Exception that caused the problem.
        @param infoStart Initial info stream. */
    public NotConnectedException (Throwable thr, String infoStart) {
        super(thr, infoStart);
    }

    protected String appendSpecialToInfoStream ()
    {
        // The connection name is quoted between a backtick and an apostrophe, matching the style
        // of the other info texts.
        return ": `" + getConnectionName() + "' not connected (anymore)";
    }

    protected String getClassHint ()
    {
        return "Peer is not connected (anymore)";
    }
}
