package com.alnolix.de.jbase;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Logger;

/**
 *  Abstract class that is to be used to build exceptions to become part of
 *  a standardized exception framework.
 *
 *  <p>Each <code>JBaseException</code> holds a <code>String</code> <code>hint</code>
 *  and a <code>String</code> <code>info</code>.
 *  Additionally it may encapsulate a <code>Throwable</code> which can be accessed via
 *  {@link java.lang.Throwable#getCause()}.
 *  The hint can be used to provide a nicer way of showing error messages to the user
 *  whereas the info can be used as additional text e.g. for logging purpose.
 *  Subclasses can use the methods <code>appendSpecialToInfoStream()</code> and
 *  <code>getClassHint()</code> to get a unified way of generating information and
 *  hints on the exceptions.
 *
 *  @see java.lang.Throwable
 */
public abstract class JBaseException extends Exception {

    private String info_ = new String();
    /** this is a customizable user hint text. */
    private String hint_ = new String();

    /**
     * Captures the top stack frame when the exception is built, that is, the place where it was
     * constructed.
     */
    private MethodInfo methodInfo_ = new MethodInfo(this);

    /**
     *  Constructor to create a JBaseException with no additional information.
     */
    protected JBaseException() {
        super();
    }

    /**
     *  Constructor to create a new JBaseException with the given detail message.
     *
     *  @param  info  detail message of the exception.
     */
    protected JBaseException(String info) {
        super(info);
    }

    /**
     *  Constructor to create a new JBaseException and additionally encapsulates
     *  <code>e</code> as root cause which can be queried via {@link #getCause()}.
     *
     *  @param  e     Throwable to be encapsulated.
     *  @param  info  detail message of the exception.
     */
    protected JBaseException(String info, Throwable e) {
        super(info, e);
    }

    /**
     *  Constructor to create a new JBaseException and additionally encapsulates
     *  <code>e</code> as root cause which can be queried via {@link #getCause()}.
     *
     *  @param  e  Throwable to be encapsulated.
     */
    protected JBaseException(Throwable e) {
        super(e);
    }

    /**
     *  Append additional information to the info of this <code>JBaseException</code>.
     *
     *  @param  text   Text, that will be appended to <code>info</code>.
     */
    public void appendInfo(String text) {
        info_ = info_ + text;
    }

    /**
     *  @return hint as String that can be accessed via {@link #getHint()}.
     */
    public String getMessage() {
        // Replaces the usual detail message with the hint, so that superclass calls that rely on
        // getMessage() also show the hint.
        return getHint();
    }

    /**
     *  Returns the description of this <code>JBaseException</code>, including the
     *  special information of the class, the additional info, the detail message
     *  and the method, file and line where it was created.
     *
     *  @return      The description of the <code>JBaseException</code>.
     */
    public String toString() {
    	
        // super.toString() calls getMessage(), so this output already contains the hint.
        String ret = super.toString() + appendSpecialToInfoStream();
        if (info_.length() > 0) {
            ret = ret + ": " + info_;
        }

        // Add the output of super.getMessage()
        if (super.getMessage() !=null && super.getMessage().length() > 0
                && super.toString().indexOf(super.getMessage()) == -1) {
            ret = ret + "; " + super.getMessage();
        }

        MethodInfo methodInfo = getMethodInfo();
        ret = ret + " [thrown in `" + methodInfo.getMethodName() + "()" + "' at " +
                methodInfo.getFile() + ", line " + methodInfo.getLine() + "]";

        return ret;
    }
    
    public String getHint() {
        String ret = "";

        // An explicitly set hint replaces the class hint. An empty hint counts as unset, so
        // setHint("") brings back the class hint.
        if (hint_.length() == 0) {
            ret = getClassHint();
        } else {
            ret = hint_;
        }

        // Add the output of super.getMessage()
        if (super.getMessage() !=null && super.getMessage().length() > 0) {
            ret = ret + " (" + super.getMessage()+ ")";
        }

        return ret;
    }
  
    /**
     *  One can set a new hint for this class. Later one can request the hint
     *  via {@link #getHint()} which will not call getClassHint() if the hint is not empty.
     *  
     *  @param s string that shall represent the new hint.
     */
    public void setHint(String s) {
    	hint_ = s;
    }

    /**
     *  @return info as String.
     */
    public String getInfo() {
        return info_;
    }

    /**
     *  @return a copy of the MethodInfo of this exception.
     */
    public MethodInfo getMethodInfo() {
        // We return a copy to prevent manipulations from outside
        return new MethodInfo(methodInfo_.getFile(), methodInfo_.getLine(), methodInfo_.getMethodName());
    }

    /**
     *  Sets the info that can be accessed via {@link #getInfo()}.
     *
     *  @param userInfo information as a String.
     */
    protected void setInfo(String userInfo) {
        info_ = userInfo;
    }

    /**
     *  Returns a <code>String</code> that holds the printed stack trace of this exception.
     *
     *  @return a String with the stack trace.
     */
    public String getStackTraceString() {
        String result = "";
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);

        // Get the stack trace
        printStackTrace(printWriter);

        result = stringWriter.toString();

        return result;
    }

    /**
     *  Overwrite the MethodInfo of this JBaseException by the one given in parameter methodInfo
     *  and append the own stack to the given outer stack.
     *  If a parameter is <tt>null</tt> the corresponding part is left as it is and the reason
     *  is written to the logger.
     *
     *  @param methodInfo to overwrite the methodInfo of this JBaseException with.
     *  @param outerStack stack that the own stack is appended to.
     *  @param logger to write the message in. This can be <tt>null</tt>.
     */
    public void overwriteMethodInfo(MethodInfo methodInfo, StackTraceElement[] outerStack,
                                    Logger logger) {
        // A null methodInfo keeps the current one. The stack is merged only when outerStack is
        // non-empty, and it is left unchanged if the merge returns null.
        if (methodInfo != null) {
            methodInfo_ = methodInfo;
        } else if (logger != null) {
            logger.finer("methodInfo == null!");
        }
        
        if (outerStack != null && outerStack.length != 0) {
            StackTraceElement[] newStack = StackTraceTool.appendStack(outerStack, getStackTrace(),
                                                                      logger);
            if (newStack != null) {
                setStackTrace(newStack);
            } else if (logger != null) {
                logger.finer("newStack == null!");
            }
        } else if (logger != null) {
            logger.finer("innerStack == null!");
        }
    }

    /**
     *  Additional information of the exception that the attached Throwable does not have.
     *
     *  @return String with additional information.
     */
    protected String appendSpecialToInfoStream() {
        // Returns an empty string by default, so toString() adds nothing here unless a subclass
        // overrides this.
        return new String();
    }

    /**
     *  Returns a default hint regarding the specific exception class to be extended.
     *
     *  @return hint string as a default hint of the exception when it is used directly.
     */
    protected String getClassHint() {
        // Returns an empty default, so getHint() gives only the detail message in parentheses, or
        // an empty string if there is none.
        return "";
    }

}
