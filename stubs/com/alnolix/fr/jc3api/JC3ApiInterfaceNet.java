// Stand-in for the Alnolix C3NET interface: each command opens a C3NET session (JC3ApiC3Net) to
// the agent address of the parameters.
package com.alnolix.fr.jc3api;

import com.alnolix.fr.jc3api.c3net.C3NetInterface;

import org.apache.log4j.Logger;

public class JC3ApiInterfaceNet extends JC3ApiInterface2 {

    public JC3ApiInterfaceNet(JC3ApiCallbacks callbacks, JC3ApiParams params) {
        super(callbacks, params);
    }

    public JC3ApiInterfaceNet(JC3ApiCallbacks callbacks, JC3ApiParams params, Logger logger) {
        super(callbacks, params, logger);
    }

    @Override
    public String getInterfaceName() {
        return "C3NET";
    }

    @Override
    public C3NetInterface getC3NetInterface() {
        return JC3ApiUtils.getC3NetInterface(callbacks_, params_, logger_);
    }

    @Override
    public boolean halt() {
        long timeoutCnx = Long.parseLong(params_.getC3NetTimeoutConnect());
        JC3ApiC3Net c3Net = new JC3ApiC3Net(null, params_, null, logger_, timeoutCnx, 10000L);
        return c3Net.halt();
    }

    @Override
    public JC3ApiC3Rspn doProcessC3Cmde(JC3ApiC3Cmde c3Cmde) {
        JC3ApiC3Rspn rspn = params_.isC3ApiExtended() ? new JC3ApiC3RspnExt() : new JC3ApiC3Rspn();
        int exch = c3NetProcessC3Cmde(callbacks_, params_, c3Operation_, c3Cmde, rspn, logger_);
        if (exch != 0) {
            rspn.fillWithInternalError(JC3ApiC3Connection.intStatusToC3AError(exch));
        }
        return rspn;
    }

    /** One C3NET session for the command; 0 when a response was read. */
    public static int c3NetProcessC3Cmde(JC3ApiCallbacks callbacks, JC3ApiParams params, C3Operations c3Operation,
                                         JC3ApiC3Cmde c3Cmde, JC3ApiC3Rspn c3Rspn, Logger logger) {
        long timeoutCnx = Long.parseLong(params.getC3NetTimeoutConnect());
        long timeoutBegin = Long.parseLong(params.getC3NetTimeoutBegin());
        long timeoutOp = Long.parseLong(params.getC3NetTimeout());
        JC3ApiC3Net c3Net = new JC3ApiC3Net(callbacks, params, c3Operation, logger, timeoutCnx, timeoutBegin, timeoutOp);
        return c3Net.process(c3Cmde, c3Rspn);
    }
}
