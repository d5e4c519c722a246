// Stand-in for the Alnolix C3 interface over the Windows C3DLL library. The library is not
// shipped, so every command is answered with an internal "not supported" error.
package com.alnolix.fr.jc3api;

import org.apache.log4j.Logger;

public class JC3ApiInterfaceDll extends JC3ApiInterface {

    public JC3ApiInterfaceDll(JC3ApiCallbacks callbacks, JC3ApiParams params) {
        super(callbacks, params);
    }

    public JC3ApiInterfaceDll(JC3ApiCallbacks callbacks, JC3ApiParams params, Logger logger) {
        super(callbacks, params, logger);
    }

    @Override
    public String getInterfaceName() {
        return "C3DLL";
    }

    @Override
    public JC3ApiC3Rspn doProcessC3Cmde(JC3ApiC3Cmde c3Cmde) {
        logger_.warn("C3DLL not available on " + JC3ApiUtils.getOsName());
        JC3ApiC3Rspn rspn = c3Cmde instanceof JC3ApiC3CmdeExt ? new JC3ApiC3RspnExt() : new JC3ApiC3Rspn();
        rspn.fillWithInternalError(C3AgentErrors.C3AGENT_ERROR_NOT_SUPPORTED);
        return rspn;
    }
}
