// Stand-in for the PCL payment service: bound by the till, it links to the activated terminal and
// runs transactions. connectPcl announces CONNECTED (sticky, as a state). An IP terminal (companion
// "name|ip") is asked over TCP at its address and the port of the system property "stub.pcl.port"
// (see PclIpTerminal); a Bluetooth/USB companion is simulated: accepted ("0000") for the asked amount,
// refused ("0051") above the limit of the system property "stub.tpe.plafond" (minor units).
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
        sendStickyBroadcast(new Intent(ACTION_STATE).putExtra("state", state));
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
        String companion = mPclUtil == null ? null : mPclUtil.getActivatedCompanion();
        if (companion != null && companion.contains("|")) {
            String ip = companion.substring(companion.indexOf('|') + 1);
            try (java.net.Socket s = new java.net.Socket(ip, Integer.getInteger("stub.pcl.port", 5188))) {
                s.getOutputStream().write((in.getOperation() + " " + amount + " " + in.getCurrencyCode() + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
                java.io.BufferedReader r = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream(), java.nio.charset.StandardCharsets.UTF_8));
                String[] head = r.readLine().split(";");
                StringBuilder ticket = new StringBuilder();
                for (String l; (l = r.readLine()) != null; ) ticket.append(l).append('\n');
                out.setC3Error(head[0]);
                out.setCardType(head[1]);
                out.setUserData(ticket.toString());
                return "0000".equals(head[0]);
            } catch (java.io.IOException e) {
                out.setC3Error("");
                return false;
            }
        }
        long plafond = Long.parseLong(System.getProperty("stub.tpe.plafond", String.valueOf(Long.MAX_VALUE)));
        out.setC3Error(amount > plafond ? "0051" : "0000");
        out.setCardType("CB");
        out.setUserData(in.getOperation() + " " + amount + " " + in.getCurrencyCode());
        return amount <= plafond;
    }
}
