// Stand-in for the Alnolix PCL layer (link between the till and an Ingenico terminal through its
// companion): start / connected / stop / update steps done by the concrete layer, transactions.
package com.alnolix.fr.jc3api.pclapi;

import com.alnolix.fr.jc3api.JC3ApiConstants;
import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiParams;

import org.apache.log4j.Logger;

public abstract class PclApiInterface implements JC3ApiConstants {

    protected JC3ApiInterface.JC3ApiCallbacks callbacks_;
    protected JC3ApiParams params_;
    protected Logger logger_;
    protected boolean started_;

    public PclApiInterface(JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams params, Logger logger) {
        callbacks_ = callbacks;
        params_ = params;
        logger_ = logger != null ? logger : Logger.getLogger("JC3Api");
    }

    protected abstract boolean doPclServiceStart();

    protected abstract boolean doPclServiceConnected(boolean[] connected);

    protected abstract boolean doPclServiceStop();

    protected abstract String getPclVersion();

    protected abstract boolean doPclServiceDoUpdate(boolean[] updated);

    public abstract boolean pclServiceDoTransaction(PclApiTransactionIn transactionIn, PclApiTransactionOut transactionOut);

    public synchronized boolean pclStart() {
        if (!started_) {
            started_ = doPclServiceStart();
            logger_.info("PCL " + (started_ ? "started" : "failed to start") + " (" + getPclVersion() + ")");
        }
        return started_;
    }

    public synchronized boolean pclStop() {
        if (!started_) return true;
        boolean rc = doPclServiceStop();
        started_ = !rc;
        return rc;
    }

    public boolean isStarted() {
        return started_;
    }

    /** True and connected[0] set when the status could be read. */
    public boolean pclServiceConnected(boolean[] connected) {
        return doPclServiceConnected(connected);
    }

    public boolean pclServiceDoUpdate(boolean[] updated) {
        return doPclServiceDoUpdate(updated);
    }

    /** Whether the terminal is reached over IP (PCL media type "IP"). */
    protected boolean isMediaTypeIP() {
        String media = params_ == null ? null : params_.getPclMediaType();
        return media != null && media.equalsIgnoreCase("IP");
    }

    /** Logs a failed library call; true when it succeeded. */
    protected boolean pclAnalyseResult(boolean ret, String fName, String errorMessage) {
        if (!ret) logger_.warn("PCL " + fName + " : " + errorMessage);
        return ret;
    }

    /** Same, for barcode reader calls which also give a result byte (0 = fine). */
    protected boolean pclAnalyseResult(boolean ret, byte bcrResult, String fName, String errorMessage) {
        if (!ret || bcrResult != 0) {
            logger_.warn("PCL " + fName + " (" + bcrResult + ") : " + errorMessage);
            return false;
        }
        return true;
    }

    public int getBatteryLevel() {
        return -1;
    }

    public boolean getTerminalComponents(String filePath) {
        return false;
    }
}
