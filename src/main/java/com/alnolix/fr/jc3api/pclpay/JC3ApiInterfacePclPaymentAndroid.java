/*
 * Android variant of the PCL payment interface: it keeps the Android Context and uses it to build
 * the PCL api and utils objects instead of the JC3ApiUtils helpers. The connect method in the
 * parameters selects either a polling or an event-based PCL api class. The second constructor
 * builds its logger from the context and the parameters, and this can throw IOException.
 */
package com.alnolix.fr.jc3api.pclpay;

import android.content.Context;

import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiParams;
import com.alnolix.fr.jc3api.JC3ApiUtilsAndroid;
import com.alnolix.fr.jc3api.c3net.C3NetInterface;
import com.alnolix.fr.jc3api.pclapi.PclApiInterface;
import com.alnolix.fr.jc3api.pclapi.PclApiInterfaceAndroidEvent;
import com.alnolix.fr.jc3api.pclapi.PclApiInterfaceAndroidPolling;
import com.alnolix.fr.jc3api.pclutils.PclUtilsInterface;
import com.alnolix.fr.jc3api.pclutils.PclUtilsInterfaceAndroid;

import java.io.IOException;

import org.apache.log4j.Logger;

/*
 * Interface used to connect with PCL application (PCL payment mode)
 */
public class JC3ApiInterfacePclPaymentAndroid extends JC3ApiInterfacePclPayment {

    /**
     * Set once in the constructor and passed to each PCL object this class creates.
     */
    protected Context context_;

    /*
     * Constructors
     */
    public JC3ApiInterfacePclPaymentAndroid(JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams apiParams, Logger logger, Context androidContext) {
        super(callbacks, apiParams, logger);
        context_ = androidContext;
    }
    public JC3ApiInterfacePclPaymentAndroid(JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams apiParams, Context androidContext) throws IOException {
        this(callbacks, apiParams, JC3ApiUtilsAndroid.getAndroidLogger(androidContext, apiParams), androidContext);
    }

    @Override
    public String getInterfaceName() {
        return "PCL PAYMENT";
    }

    @Override
    public C3NetInterface getC3NetInterface() {
        return null; // unused in PCL payment mode
    }

    @Override
    public PclApiInterface getPclApiInterface() {
        String connectMethod = params_.getPclConnectMethod();
        logger_.info("PCL connect method : " + connectMethod);
        // Matching is exact and case-sensitive: only polling and event are accepted, and anything
        // else logs a warning and returns null. A null connect method throws NullPointerException
        // on equals.
        if (connectMethod.equals("polling") == true) {
            // Both PCL api classes receive a null st3xxConfig from here.
            return new PclApiInterfaceAndroidPolling(callbacks_, params_, logger_, context_, null);
        } else if (connectMethod.equals("event") == true) {
            return new PclApiInterfaceAndroidEvent(callbacks_, params_, logger_, context_, null);
        } else {
            logger_.warn("PCL connect method unknown : " + connectMethod);
            return null;
        }
    }

    @Override
    public PclUtilsInterface getPclUtilsInterface() {
        return new PclUtilsInterfaceAndroid(callbacks_, params_, logger_, context_);
    }
}
