package com.alnolix.de.jbase;

/**
 *  Used if a technical device is not available.
 *  Keep in mind to distinguish between an occupied device and a not available device though.
 *
 *  @see ResourceBusyException
 */
public class ResourceNotAvailableException extends JBaseException {

    /**
     * Can be null; in that case the messages show "null" in place of the name.
     */
    private String resourceName_;

    /**
     *  Constructor.
     *
     *  @param resourceName  unique identifier of the not available resource.
     */
    public ResourceNotAvailableException(String resourceName) {
        super();
        resourceName_ = resourceName;
    }

    /**
     *  Constructor storing an encapsulated <code>Throwable</code>.
     *
     *  @param resourceName  unique identifier of the not available resource.
     *  @param e             <code>Throwable</code> to be stored into the
     *                        new JBaseException.
     */
    public ResourceNotAvailableException(Throwable e, String resourceName) {
        super(e);
        resourceName_ = resourceName;
    }

    /**
     *  @return resource name as String.
     */
    public String getResourceName() {
        return resourceName_;
    }

    protected String appendSpecialToInfoStream() {
        // Appended to toString(); for resource "COM1" this gives ": Resource `COM1' is not
        // available".
        return ": Resource `" + getResourceName() + "' is not available";
    }

    protected String getClassHint() {
        return "The resource `" + getResourceName() + "' is not available";
    }
}
