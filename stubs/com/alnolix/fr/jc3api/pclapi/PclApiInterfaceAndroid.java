// Stand-in for the Alnolix PCL layer on Android: the PCL service library (pclServiceLib_) holds
// the terminal link; transactions are answered by it (approved up to the system property
// stub.tpe.plafond, in minor units).
package com.alnolix.fr.jc3api.pclapi;

import android.content.Context;

import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiParams;

import org.apache.log4j.Logger;

public abstract class PclApiInterfaceAndroid extends PclApiInterface {

    /** The Android PCL service library. */
    public static class PclServiceLib {
        private boolean started;
        private boolean terminalConnected = true;

        public boolean start() {
            started = true;
            return true;
        }

        public boolean stop() {
            started = false;
            return true;
        }

        /** result[0] = 0x10 when the terminal is connected. */
        public boolean serverStatus(byte[] result) {
            if (!started) return false;
            result[0] = (byte) (terminalConnected ? 0x10 : 0x00);
            return true;
        }

        public void setTerminalConnected(boolean connected) {
            terminalConnected = connected;
        }

        public String getVersion() {
            return "PCL stand-in 1.0";
        }
    }

    protected final Context context_;
    protected final int[] st3xxConfig_;
    protected final PclServiceLib pclServiceLib_ = new PclServiceLib();

    public PclApiInterfaceAndroid(JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams params, Logger logger,
                                  Context androidContext, int[] st3xxConfig) {
        super(callbacks, params, logger);
        context_ = androidContext;
        st3xxConfig_ = st3xxConfig;
    }

    /** Whether the terminal is connected (connected[0]); false when the status cannot be read. */
    protected abstract boolean isPclServiceConnected(boolean[] connected);

    @Override
    protected boolean doPclServiceStart() {
        return pclServiceLib_.start();
    }

    @Override
    protected boolean doPclServiceConnected(boolean[] connected) {
        return isPclServiceConnected(connected);
    }

    @Override
    protected boolean doPclServiceStop() {
        return pclServiceLib_.stop();
    }

    @Override
    protected String getPclVersion() {
        return pclServiceLib_.getVersion();
    }

    @Override
    protected boolean doPclServiceDoUpdate(boolean[] updated) {
        updated[0] = false;
        return true;
    }

    @Override
    public boolean pclServiceDoTransaction(PclApiTransactionIn in, PclApiTransactionOut out) {
        boolean[] connected = new boolean[1];
        if (!isPclServiceConnected(connected) || !connected[0]) {
            out.setC3Error("0100");
            return false;
        }
        long amount;
        try {
            amount = Long.parseLong(in.getAmount().trim());
        } catch (RuntimeException e) {
            out.setC3Error("0311");
            return false;
        }
        long plafond = Long.parseLong(System.getProperty("stub.tpe.plafond", String.valueOf(Long.MAX_VALUE)));
        out.setAmount(String.valueOf(amount));
        out.setCurrencyCode(in.getCurrencyCode());
        out.setTerminalNumber(in.getTerminalNumber());
        out.setUserData1(in.getUserData1());
        out.setC3Error(amount <= plafond ? "0000" : "0311");
        return true;
    }
}
