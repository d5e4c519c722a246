/*
 * Checks whether the PCL service has a terminal connected by asking pclServiceLib_ for the server
 * status and reading a single status byte. All other Android PCL behaviour comes from the parent
 * class, and the constructor passes its arguments straight to it.
 */
package com.alnolix.fr.jc3api.pclapi;

import android.content.Context;

import com.alnolix.de.jlog.LogUtil;
import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiParams;

import org.apache.log4j.Logger;

public class PclApiInterfaceAndroidPolling extends PclApiInterfaceAndroid {

    public PclApiInterfaceAndroidPolling(JC3ApiInterface.JC3ApiCallbacks callbacks_, JC3ApiParams params_, Logger logger, Context androidContext, int[] st3xxConfig) {
        super(callbacks_, params_, logger, androidContext, st3xxConfig);
    }

    @Override
    protected boolean isPclServiceConnected(boolean[] connected) {

        // query PCL server status, 0x10 means terminal connected
        byte[] result = new byte[1];
        boolean rc = pclServiceLib_.serverStatus(result);
        if (rc) {
            // Any byte other than exactly 0x10 counts as disconnected, so a status of 0x00 sets
            // connected[0] to false.
            connected[0] = (result[0] == (byte) 0x10);
            logger_.info("PCL server status OK, result : 0x" + LogUtil.getByteToHexStr(result[0])
                    + " (terminal " + (connected[0] ? "connected" : "disconnected") + ")");
        } else {
            logger_.warn("PCL server status KO");
        }

        // The return value only reports whether the status query succeeded; when it is false,
        // connected[0] keeps whatever the caller put there.
        return rc;
    }
}
