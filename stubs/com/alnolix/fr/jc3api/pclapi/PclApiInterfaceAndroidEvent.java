// Stand-in for the Alnolix event-driven PCL layer on Android: the connection state is the last
// one reported by the library.
package com.alnolix.fr.jc3api.pclapi;

import android.content.Context;

import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiParams;

import org.apache.log4j.Logger;

public class PclApiInterfaceAndroidEvent extends PclApiInterfaceAndroid {

    public PclApiInterfaceAndroidEvent(JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams params, Logger logger,
                                       Context androidContext, int[] st3xxConfig) {
        super(callbacks, params, logger, androidContext, st3xxConfig);
    }

    @Override
    protected boolean isPclServiceConnected(boolean[] connected) {
        byte[] result = new byte[1];
        boolean rc = pclServiceLib_.serverStatus(result);
        connected[0] = rc && result[0] == (byte) 0x10;
        return rc;
    }
}
