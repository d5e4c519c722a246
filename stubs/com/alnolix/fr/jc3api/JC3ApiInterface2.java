// Stand-in for the Alnolix C3 API interface that also drives the PCL (terminal companion) layer.
package com.alnolix.fr.jc3api;

import com.alnolix.fr.jc3api.pclapi.PclApiInterface;

import org.apache.log4j.Logger;

public abstract class JC3ApiInterface2 extends JC3ApiInterface {

    protected final Object pclInterfaceLock_ = new Object();
    protected PclApiInterface pclApiInterface_;

    public JC3ApiInterface2(JC3ApiCallbacks callbacks, JC3ApiParams params) {
        super(callbacks, params);
    }

    public JC3ApiInterface2(JC3ApiCallbacks callbacks, JC3ApiParams params, Logger logger) {
        super(callbacks, params, logger);
    }

    @Override
    protected boolean processC3CmdePreProcessing(JC3ApiC3Cmde c3Cmde) {
        super.processC3CmdePreProcessing(c3Cmde);
        synchronized (pclInterfaceLock_) {
            if (pclApiInterface_ == null) {
                pclApiInterface_ = getPclApiInterface();
                if (pclApiInterface_ != null) pclApiInterface_.pclStart();
            }
        }
        return true;
    }
}
