package com.alnolix.de.jbase;

/**
 *  Used if a technical device is busy.
 *
 *  @see ResourceNotAvailableException
 */
public class ResourceBusyException extends ResourceNotAvailableException {

    /**
     *  Constructor.
     *
     *  @param resourceName  unique identifier of the busy resource.
     */
    public ResourceBusyException(String resourceName) {
        super(resourceName);
    }

    /**
     *  Constructor storing an encapsulated <code>Throwable</code>.
     *
     *  @param resourceName  unique identifier of the busy resource.
     *  @param e             <code>Throwable</code> to be stored into the new exception.
     */
    public ResourceBusyException(Throwable e, String resourceName) {
        super(e, resourceName);
    }

    protected String appendSpecialToInfoStream() {
        // Overrides the "not available" text of the parent class so the output says the resource
        // is busy.
        return ": Resource `" + getResourceName() + "' is busy";
    }

    protected String getClassHint() {
        // Overrides the parent hint. Code that catches the parent type still gets the busy
        // wording.
        return "The resource `" + getResourceName() + "' is busy";
    }
}
