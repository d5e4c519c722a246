package com.alnolix.de.jbase;

/**
 *  Collecting information about the place where this object has been constructed.
 *
 *  <p>This is used to get significant details about a <code>JBaseException</code>.
 *
 *  @see java.lang.StackTraceElement
 *  @see JBaseException
 */
public class MethodInfo {

    private String file_; // file name of the place where a specific method is thrown.
    private int line_;  // number of the line in the file file_ of the place where a specific method is thrown.
    private String methodName_; // name of the method where a specific method is thrown.

    /**
     *  Constructor.
     *
     *  @param file   name of the file of the place where the MethodInfo is created.
     *  @param line   number of the line in the file the MethodInfo is created in.
     *  @param methodName name of the method in the file where the MethodInfo is created in.
     *
     *  @see java.lang.StackTraceElement
     */
    public MethodInfo(String file, int line, String methodName) {
        file_ = file;
        line_ = line;
        methodName_ = methodName;
    }

    /**
     *  Constructor building the MethodInfo object from the top of a stack trace.
     *
     *  @param throwable the exception whose stack shall be the base of the MethodInfo.
     */
    public MethodInfo(Throwable throwable) {
        // These defaults remain when the stack trace is empty.
        file_ = "";
        line_ = 0;
        methodName_ = "";

        StackTraceElement[] elements = throwable.getStackTrace();
        if (elements.length > 0) {
            // The file name can be null for frames without source information; toString() prints
            // "unknown.java" in that case.
            file_ = elements[0].getFileName();
            // The line number can be negative when it is unknown, and it is stored unchanged.
            line_ = elements[0].getLineNumber();
            methodName_ = elements[0].getMethodName();
        }
    }

    /**
     *  Get the file location information from the <code>MethodInfo</code> object.
     *
     *  @return current file location as a <code>String</code>.
     */
    public String getFile() {
        return file_;
    }

    /**
     *  Get the line number in the source file of the reference of the <code>MethodInfo</code> object.
     *
     *  @return current line in the source file as an <code>int</code>.
     */
    public int getLine() {
        return line_;
    }

    /**
     *  Get the name of the method in the source file of the reference of the <code>MethodInfo</code> object.
     *
     *  @return method name as a <code>String</code>.
     */
    public String getMethodName() {
        return methodName_;
    }

    /**
     *  Gives <code>this.file_ + ":" + this.line_ + " `" + this.methodName_ + "()'"</code> as a String.
     *
     *  @return current MethodInfo as described above.
     */
    public String toString() {
        String ret = "";

        // Example output: "Foo.java:42 `bar()'". With no file it gives "unknown.java:42", and with
        // no method name the method part is left out.
        if (file_ == null || file_.length() <= 0) {
            ret = "unknown.java";
        } else {
            ret = ret + file_;
        }
        ret = ret + ":" + line_;
        if (methodName_ != null && methodName_.length() > 0) {
            ret = ret + " `" + methodName_ + "()" + "'";
        }
        return ret;
    }
}
