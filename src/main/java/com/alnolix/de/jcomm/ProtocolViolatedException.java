package com.alnolix.de.jcomm;

/** Exception used to indicate protocol errors like
    invalid or unknown protocol header and similar. */
public class ProtocolViolatedException extends CommException {

    /** Create.
        @param infoStart Initial info stream.
        @param violationText What exactly was violated? */
    public ProtocolViolatedException (String infoStart, String violationText) { 
        // The violation text may be passed in as null, and it is stored as given.
        super(infoStart);
        violation_ = violationText;
    }

    /** Create.
        @param infoStart Initial info stream. */
    public ProtocolViolatedException (String infoStart) { 
        super(infoStart);
        // An empty violation text means the details are only in the info stream.
        violation_ = "";
    }

    /** Create.
        @param causingException Exception that caused the problem (can be 
        the other end of a chain).
        @param infoStart Initial info stream.
        @see #getCause */
    public ProtocolViolatedException (Throwable causingException, String infoStart) { 
        super(causingException, infoStart);
        violation_ = "";
    }

    /** Get text describing what goes wrong/what is violated. If empty 
        text is returned, see the info stream for details. 
        @return Text. */
    public String getViolationText () { return violation_; }
    
    protected String appendSpecialToInfoStream ()
    {
        // With an empty violation text, the output ends right after "violated: ".
        return ": Protocol in connection `" + getConnectionName() + 
            "' violated: " + getViolationText();
    }

    protected String getClassHint ()
    {
        return "The protocol was violated";
    }

    private String violation_;
}
