// Stand-in for the Alnolix C3 API entry point: holds the till callbacks, the parameters and the
// logger, and runs a C3 command through the concrete interface (C3NET, PCL payment, ...).
package com.alnolix.fr.jc3api;

import com.alnolix.fr.jc3api.c3net.C3NetInterface;
import com.alnolix.fr.jc3api.pclapi.PclApiInterface;
import com.alnolix.fr.jc3api.pclutils.PclUtilsInterface;

import org.apache.log4j.Logger;

public abstract class JC3ApiInterface implements JC3ApiConstants {

    /** What the terminal asks of the till during a transaction. */
    public interface JC3ApiCallbacks {
        /** Shows a message (mode: 0 normal, 1 clear, ...). */
        void display(String message, int mode);

        boolean keyAvailable();

        int getKey();

        int getSecurity();

        int getSalesConfirmation();

        /** Asks the till for a string of at most max chars; answers a key code (18 = valid). */
        int getString(StringBuffer out, int max, String message);

        /** Prints a ticket (content or file path). */
        void printTicket(String ticket);
    }

    /** Extended callbacks, called by name (see JC3ApiCallbacksExtMethods). */
    public interface JC3ApiCallbacksExt extends JC3ApiCallbacks {
    }

    /** Names of the optional extended callback methods. */
    public static class JC3ApiCallbacksExtMethods {
        public static String clearScreen() { return "clearScreen"; }
        public static String displayImage() { return "displayImage"; }
        public static String barcodeEvent() { return "barcodeEvent"; }
        public static String getFinalAmount() { return "getFinalAmount"; }
        public static String getCashback() { return "getCashback"; }
        public static String jsonGetString() { return "jsonGetString"; }
    }

    protected JC3ApiCallbacks callbacks_;
    protected JC3ApiParams params_;
    protected Logger logger_;
    protected C3Operations c3Operation_;

    public JC3ApiInterface(JC3ApiCallbacks callbacks, JC3ApiParams params) {
        this(callbacks, params, Logger.getLogger("JC3Api"));
    }

    public JC3ApiInterface(JC3ApiCallbacks callbacks, JC3ApiParams params, Logger logger) {
        callbacks_ = callbacks;
        params_ = params;
        logger_ = logger != null ? logger : Logger.getLogger("JC3Api");
    }

    public abstract String getInterfaceName();

    public abstract JC3ApiC3Rspn doProcessC3Cmde(JC3ApiC3Cmde c3Cmde);

    public C3NetInterface getC3NetInterface() { return null; }

    public PclApiInterface getPclApiInterface() { return null; }

    public PclUtilsInterface getPclUtilsInterface() { return null; }

    /** Asks the agent to stop; false when there is nothing to stop. */
    public boolean halt() { return false; }

    protected boolean processC3CmdePreProcessing(JC3ApiC3Cmde c3Cmde) {
        c3Operation_ = c3Cmde == null ? null : C3Operations.findOperation(c3Cmde);
        return true;
    }

    protected void processC3CmdePostProcessing(JC3ApiC3Cmde c3Cmde) {
        c3Operation_ = null;
    }

    /** Runs the command; never null (internal error response on failure). */
    public JC3ApiC3Rspn processC3Cmde(JC3ApiC3Cmde c3Cmde) {
        JC3ApiC3Rspn rspn = null;
        try {
            if (!processC3CmdePreProcessing(c3Cmde)) {
                return JC3ApiC3Rspn.getC3RspnInternalError(C3AgentErrors.C3AGENT_ERROR_NOT_CONNECTED);
            }
            rspn = doProcessC3Cmde(c3Cmde);
        } catch (RuntimeException e) {
            logger_.error(getInterfaceName() + " : " + e);
        } finally {
            processC3CmdePostProcessing(c3Cmde);
        }
        return rspn != null ? rspn : JC3ApiC3Rspn.getC3RspnInternalError(C3AgentErrors.C3AGENT_ERROR_INTERNAL);
    }

    /** Logger configured from a log4j properties file (plain "JC3Api" logger when it cannot be read). */
    public static Logger getLogger(String log4jProperties) {
        if (log4jProperties != null && new java.io.File(log4jProperties).isFile()) {
            org.apache.log4j.PropertyConfigurator.configure(log4jProperties);
        }
        return Logger.getLogger("JC3Api");
    }
}
