package com.alnolix.de.jbase;

/**
 *  Class that is used for providing information about any invalid value.
 *
 *  @see JBaseException
 */
public class InvalidValueException extends JBaseException {

    String name_;
    String value_;

    /**
     *  Constructor for an invalid value.
     *
     *  @param  name  name of the invalid property.
     *  @param  value string representation of the invalid value.
     */
    public InvalidValueException(String name, String value) {
        super();
        name_ = name;
        value_ = value;
    }

    /**
     *  Constructor for an invalid value.
     *
     *  @param  e     Throwable to be encapsulated.
     *  @param  name  name of the invalid property.
     *  @param  value string representation of the invalid value.
     */
    public InvalidValueException(Throwable e, String name, String value) {
        super(e);
        name_ = name;
        value_ = value;
    }

    /**
     *  Get the name of the invalid property.
     *
     */
    public String getName() {
        return name_;
    }

    /**
     *  Get the string representation of the invalid value.
     *
     */
    public String getValue() {
        return value_;
    }

    protected String appendSpecialToInfoStream() {
        // Appended to toString(); for name "baud" and value "x" this gives ": Invalid value `x'
        // for `baud'".
        return ": Invalid value `" + getValue() + "' for `" + getName() + "'";
    }

    protected String getClassHint() {
        // Used as the hint when no hint was set, and therefore also as the start of getMessage().
        return "Invalid value for `" + getName() + "'";
    }

}
