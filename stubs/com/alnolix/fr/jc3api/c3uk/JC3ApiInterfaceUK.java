// Stand-in for the Alnolix C3 API interface of the UK flavour (same contract as JC3ApiInterface2).
package com.alnolix.fr.jc3api.c3uk;

import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiInterface2;
import com.alnolix.fr.jc3api.JC3ApiParams;

import org.apache.log4j.Logger;

public abstract class JC3ApiInterfaceUK extends JC3ApiInterface2 {

    public JC3ApiInterfaceUK(JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams params) {
        super(callbacks, params);
    }

    public JC3ApiInterfaceUK(JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams params, Logger logger) {
        super(callbacks, params, logger);
    }
}
