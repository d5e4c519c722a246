// Stand-in for the PCL payment service: bound by the till, it links to the activated terminal and
// runs transactions. Here the terminal is simulated: connectPcl announces CONNECTED, and a
// transaction is accepted ("0000") for the asked amount, or refused ("0051") above the limit given
// by the system property "stub.tpe.plafond" (minor units).
package com.alnolix.pclservice;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alnolix.pclutilities.PclUtilities;

public class PclService extends BluetoothService {

    public static final String ACTION_STATE = "com.alnolix.pclservice.intent.action.STATE_CHANGED";

    /** Logs of the PCL library (to logcat when enabled). */
    public static class PclLog {
        static boolean enabled = true;

        public static void d(String tag, String msg) {
            if (enabled) Log.d(tag, msg);
        }

        public static void i(String tag, String msg) {
            if (enabled) Log.i(tag, msg);
        }

        public static void w(String tag, String msg) {
            if (enabled) Log.w(tag, msg);
        }

        public static void e(String tag, String msg) {
            if (enabled) Log.e(tag, msg);
        }
    }

    private boolean connected;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            PclLog.enabled = intent.getBooleanExtra("ENABLE_LOG", true);
            mPclUtil = new PclUtilities(this, intent.getStringExtra("PACKAGE_NAME"), intent.getStringExtra("FILE_NAME"));
        }
        connectPcl();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new PclBinder(this);
    }

    private void state(String state) {
        sendBroadcast(new Intent(ACTION_STATE).putExtra("state", state));
    }

    public boolean connectPcl() {
        connected = true;
        state("CONNECTED");
        return true;
    }

    public boolean disconnectPcl() {
        boolean was = connected;
        connected = false;
        state("DISCONNECTED");
        return was;
    }

    public boolean doTransaction(TransactionIn in, TransactionOut out) {
        if (!connected) {
            out.setC3Error("");
            return false;
        }
        long amount = Long.parseLong(in.getAmount());
        long plafond = Long.parseLong(System.getProperty("stub.tpe.plafond", String.valueOf(Long.MAX_VALUE)));
        out.setC3Error(amount > plafond ? "0051" : "0000");
        out.setCardType("CB");
        out.setUserData(in.getOperation() + " " + amount + " " + in.getCurrencyCode());
        return amount <= plafond;
    }
}
