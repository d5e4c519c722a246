// Stand-in for the Teltato connection base: keeps the connect/connected threads and the state (0 none, 1 connecting, 2 connected), and reports state changes (what=1), failures and losses (what=5) to the caller's Handler.
package teltato.printer.connectivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public abstract class ConnectivityService {

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    protected final Handler mHandler;
    ConnectThread mConnectThread;
    ConnectedThread mConnectedThread;
    private int mState = STATE_NONE;

    ConnectivityService(Handler handler) {
        this.mHandler = handler;
    }

    synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(1, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    private void notify(String text) {
        Message msg = mHandler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putString("toast", text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    void connectionFailed() {
        setState(STATE_NONE);
        notify("Unable to connect device");
    }

    void connectionLost() {
        setState(STATE_NONE);
        notify("Device connection was lost");
    }

    public void write(byte[] out) {
        ConnectedThread thread;
        synchronized (this) {
            if (mState != STATE_CONNECTED) return;
            thread = mConnectedThread;
        }
        thread.write(out);
    }

    public synchronized void stop() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        setState(STATE_NONE);
    }

    abstract class ConnectThread extends Thread {
        abstract void cancel();
    }

    abstract class ConnectedThread extends Thread {
        abstract void cancel();

        abstract void write(byte[] buffer);
    }
}
