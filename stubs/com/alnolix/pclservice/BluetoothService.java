// Stand-in for the PCL service's base service: the state shared by the bridge threads
// (BluetoothThread, UsbThread, IpThread) and the two relay threads between their queues: IpTxThread
// sends what the terminal said to the local socket (IpThread), IpRxThread sends what the app said to
// the terminal link (Bluetooth or USB thread).
package com.alnolix.pclservice;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.alnolix.pclutilities.PclUtilities;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class BluetoothService extends Service {

    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    final BlockingQueue<byte[]> IpTxQueue = new LinkedBlockingQueue<>();
    final BlockingQueue<byte[]> IpRxQueue = new LinkedBlockingQueue<>();
    BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
    volatile boolean mBtConnected;
    String mBtRemoteAddress;
    IpThread mIpThread;
    IpTxThread mIpTxThread;
    IpRxThread mIpRxThread;
    CountDownLatch mLatch;
    PclUtilities mPclUtil;
    Handler mUpdateHandler = new Handler(Looper.getMainLooper());
    /** Terminal link the app's data goes to. */
    BluetoothThread mBtThread;
    UsbThread mUsbThread;

    /** Bluetooth address of the activated companion. */
    String getBluetoothAddress() {
        String companion = mPclUtil == null ? null : mPclUtil.getActivatedCompanion();
        return companion != null && BluetoothAdapter.checkBluetoothAddress(companion) ? companion : null;
    }

    abstract class RelayThread extends Thread {
        private final BlockingQueue<byte[]> queue;
        private volatile boolean running = true;

        RelayThread(BlockingQueue<byte[]> queue) {
            this.queue = queue;
        }

        abstract void send(byte[] data);

        @Override
        public void run() {
            if (mLatch != null) mLatch.countDown();
            while (running) {
                try {
                    byte[] data = queue.poll(200, TimeUnit.MILLISECONDS);
                    if (data != null) send(data);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        void cancel() {
            running = false;
            interrupt();
        }
    }

    class IpTxThread extends RelayThread {
        IpTxThread(BlockingQueue<byte[]> queue) {
            super(queue);
        }

        @Override
        void send(byte[] data) {
            if (mIpThread != null) mIpThread.write(data);
        }
    }

    class IpRxThread extends RelayThread {
        IpRxThread(BlockingQueue<byte[]> queue) {
            super(queue);
        }

        @Override
        void send(byte[] data) {
            if (mBtThread != null) mBtThread.write(data);
            else if (mUsbThread != null) mUsbThread.write(data);
        }
    }
}
