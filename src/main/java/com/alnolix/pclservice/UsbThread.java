/*
 * Runs a background connection loop for a USB serial companion. It waits until the service reports
 * an activated companion and polls the plugged USB companions until the activated one appears. It
 * then opens that companion's serial port, starts the service's three IP relay threads and copies
 * every byte read from the port into IpTxQueue, while write() sends bytes the other way. A detach
 * broadcast, cancel() or a read failure ends the session through closeUsbSerialPort and
 * manageDisconnectedSocket, and the outer loop then starts waiting again.
 */
package com.alnolix.pclservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.alnolix.pclservice.PclService.PclLog;
import com.alnolix.pclutilities.PclUtilities;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * This thread sets up and maintains the USB connection to the activated companion
 */
/* package */ class UsbThread extends Thread {
    private static final String TAG = "PCLSERVICELIB_2.12.01";
    private final BluetoothService bluetoothService;
    private UsbManager mUsbManager = null;
    private PclUtilities.UsbCompanion mUsbCompanion = null;
    /**
     * Set true only by a successful connect() and cleared by closeUsbSerialPort(); the relay loop
     * in run() keeps reading while it stays true.
     */
    private boolean mUsbConnected;
    private UsbDeviceConnection mUsbDeviceConnection = null;
    /**
     * Both locks are static, so every UsbThread instance shares them. The reader holds the read
     * lock and write() holds the write lock, so reads and writes can overlap, but neither can run
     * while the port is being replaced, which needs both locks.
     */
    private static final Object mUsbSerialPortWriteLock = new Object();
    private static final Object mUsbSerialPortReadLock = new Object();
    private UsbSerialPort mUsbSerialPort;
    /**
     * Cleared by cancel(); each wait loop in run() checks it so a cancel ends the current wait.
     */
    private boolean mThreadRunning;

    /**
     * Acts only when the detached device is the current companion's device: it closes the port,
     * stops the relay threads, closes the companion and drops the reference. run() then leaves its
     * read loop and goes back to waiting for an activated companion.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice device;
                // The lock is the receiver object itself, so two concurrent detach broadcasts are
                // handled one after the other.
                synchronized (this) {
                    device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (device != null) {
                        PclLog.w(TAG, "UsbThread: Device detached\n" + device);
                        if (mUsbCompanion != null) {
                            if (device.equals(mUsbCompanion.getUsbDevice())) {
                                closeUsbSerialPort();
                                manageDisconnectedSocket();
                                mUsbCompanion.closeDevice();
                                mUsbCompanion = null;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * The service serves as the Context both for the USB system service and for registering the
     * detach receiver in run().
     */
    public UsbThread(final BluetoothService bt) {
        bluetoothService = bt;
        mUsbManager = (UsbManager) bluetoothService.getSystemService(Context.USB_SERVICE);
    }

    private void manageConnectedSocket() {
        // The latch is created before any thread starts, so a thread that reaches it early finds
        // this session's latch with its count of three.
        bluetoothService.mLatch = new CountDownLatch(3); //3 threads to be started
        PclLog.d(TAG, "UsbThread: manageConnectedSocket start threads");
        bluetoothService.mIpThread = new IpThread(bluetoothService);
        bluetoothService.mIpThread.start();
        bluetoothService.mIpTxThread = bluetoothService.new IpTxThread(bluetoothService.IpTxQueue);
        bluetoothService.mIpTxThread.start();
        bluetoothService.mIpRxThread = bluetoothService.new IpRxThread(bluetoothService.IpRxQueue);
        bluetoothService.mIpRxThread.start();
        try {
            // Blocks until the count of three reaches zero; if interrupted, it logs and continues
            // without waiting any longer.
            bluetoothService.mLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        PclLog.d(TAG, "UsbThread: manageConnectedSocket Threads running");
    }

    /**
     * Stops the Tx, Rx and IP threads in that order, polling isAlive every 10 ms after each
     * cancel. Null or finished threads are skipped, so repeated calls do no harm, and an interrupt
     * ends only the wait for the current thread.
     */
    private void manageDisconnectedSocket() {
        PclLog.d(TAG, "UsbThread: manageDisconnectedSocket stop threads");
        if(bluetoothService.mIpTxThread != null) {
            if (bluetoothService.mIpTxThread.isAlive()) {
                PclLog.d(TAG, "UsbThread: manageDisconnectedSocket stop IpTxThread");
                bluetoothService.mIpTxThread.cancel();
                while (bluetoothService.mIpTxThread.isAlive()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ie) {
                        break;
                    }
                }
            }
        }
        if (bluetoothService.mIpRxThread != null) {
            if (bluetoothService.mIpRxThread.isAlive()) {
                PclLog.d(TAG, "UsbThread: manageDisconnectedSocket stop IpRxThread");
                bluetoothService.mIpRxThread.cancel();
                while (bluetoothService.mIpRxThread.isAlive()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ie) {
                        break;
                    }
                }
            }
        }
        if(bluetoothService.mIpThread != null) {
            if (bluetoothService.mIpThread.isAlive()) {
                PclLog.d(TAG, "UsbThread: manageDisconnectedSocket stop IpThread");
                bluetoothService.mIpThread.cancel();
                while (bluetoothService.mIpThread.isAlive()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ie) {
                        break;
                    }
                }
            }
        }
        PclLog.d(TAG, "UsbThread: manageDisconnectedSocket threads stopped");
    }

    /**
     * Returns true only when the device exists, permission is granted, openDevice gives a
     * connection, the serial port is non-null and open succeeds; every other path returns false
     * with mUsbConnected false.
     */
    private boolean connect(){
        mUsbConnected = false;
        UsbDevice usbDevice = null;
        // Copied to a local because the detach receiver can null mUsbCompanion at any moment.
        PclUtilities.UsbCompanion companion = mUsbCompanion;
        if(companion != null) {
            usbDevice = companion.getUsbDevice();
        }
        if(usbDevice != null) {
            PclLog.d(TAG, "UsbThread: connect to " + companion.getName());
            if (mUsbManager.hasPermission(usbDevice)) {
                mUsbDeviceConnection = companion.openDevice();
                if (mUsbDeviceConnection != null) {
                    // Locks are taken read first, then write, the same order as in
                    // closeUsbSerialPort, so the two paths cannot each hold one lock while waiting
                    // for the other.
                    synchronized (mUsbSerialPortReadLock) {
                        synchronized (mUsbSerialPortWriteLock) {
                            mUsbSerialPort = companion.getUsbSerialPort();
                            if(mUsbSerialPort != null) {
                                try {
                                    mUsbSerialPort.open(mUsbDeviceConnection);
                                } catch (IOException e) {
                                    companion.closeDevice();
                                    return false;
                                }
                                mUsbConnected = true;
                                return true;
                            }
                            else {
                                PclLog.e(TAG, "UsbThread: connect getUsbSerialPort returns null!");
                            }
                        }
                    }
                }
                else {
                    PclLog.e(TAG, "UsbThread: connect openDevice returns null!");
                }
            }
            else {
                PclLog.e(TAG, "UsbThread: connect hasPermission returns false!");
            }
        }
        else {
            PclLog.e(TAG, "UsbThread: connect device is null!");
        }
        return false;
    }

    @Override
    public void run() {
        PclLog.d(TAG, "UsbThread: Started");
        mThreadRunning = true;
        //Register intent to detect disconnection
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        bluetoothService.registerReceiver(mUsbReceiver, filter);
        while (mThreadRunning) {
            //Wait for a companion to be activated in mPclUtil
            String activatedCompanion;
            boolean found = false;
            do{
                // Checks once per second until the service names an activated companion or the
                // thread is cancelled.
                activatedCompanion = bluetoothService.mPclUtil.getActivatedCompanion();
                if(activatedCompanion == null) {
                    try {
                        Thread.currentThread().sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } while(mThreadRunning && activatedCompanion == null);
            if(!mThreadRunning) {
                break;
            }
            PclLog.i(TAG, "UsbThread: Activated companion = " + activatedCompanion);
            //Poll the plugged USB companions until the activated one is found
            do {
                PclLog.w(TAG, "UsbThread: getUsbCompanions");
                List<PclUtilities.UsbCompanion> list = bluetoothService.mPclUtil.getUsbCompanions();
                // Takes the first listed companion that reports itself as activated.
                for (PclUtilities.UsbCompanion uc : list) {
                    if (uc.isActivated()) {
                        mUsbCompanion = uc;
                        found = true;
                        break;
                    }
                }
                if(!found) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } while(mThreadRunning && !found);
            if(!mThreadRunning) {
                break;
            }
            PclLog.w(TAG, "UsbThread: Activated companion is plugged!");
            //The activated selected companion is plugged!

            //Connect
            if(!connect()) {
                // After a failed connect it waits one second and restarts the whole search. An
                // interrupt during that wait restores the interrupt flag and ends the thread.
                PclLog.e(TAG, "UsbThread: connect failed!");
                try {
                    this.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    PclLog.d(TAG, "UsbThread: Interrupted");
                    break;
                }
                continue;
            }

            // Start the IP relay threads
            if (mThreadRunning) {
                // The relay threads start only if the thread was not cancelled during connect.
                manageConnectedSocket();
            }
            else {
                PclLog.d(TAG, "UsbThread: Cancelled");
            }
            // One 8192-byte buffer is reused for every read in this session.
            byte[] buffer = new byte[8192];
            int size;

            //Relay incoming data until disconnected
            while (mThreadRunning && mUsbConnected) {
                // The buffer is zeroed before each read.
                Arrays.fill(buffer, (byte)0);
                // Read from the serial port
                size = -1;
                synchronized (mUsbSerialPortReadLock) {
                    if (mUsbSerialPort != null) {
                        try {
                            // The 100 ms timeout returns control regularly, so the loop rechecks
                            // both flags. size stays -1 when there is no port; otherwise it is the
                            // count read, for example 5.
                            size = mUsbSerialPort.read(buffer, 100);
                        } catch (IOException e) {
                            PclLog.d(TAG, "UsbThread: read IOException (serial port closed)");
                            // closeUsbSerialPort clears mUsbConnected, which ends this loop.
                            // Re-entering the read lock it already holds is allowed because Java
                            // monitors are reentrant.
                            closeUsbSerialPort();
                            manageDisconnectedSocket();
                        }
                    }
                }
                if (size > 0) {
                    try {
                        // Only the bytes actually read are queued (5 bytes for size 5), in a new
                        // array that the next read cannot overwrite; put may block while the queue
                        // is full.
                        byte[] tmp = Arrays.copyOf(buffer, size);
                        bluetoothService.IpTxQueue.put(tmp);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        closeUsbSerialPort();
                        manageDisconnectedSocket();
                    }
                }
            }

            PclLog.w(TAG, "UsbThread: After Running && Connected");
            // Teardown after the loop ends; if a failure path already stopped the threads, this
            // call finds them dead and returns.
            manageDisconnectedSocket();
            // Read once into a local because the detach receiver may already have closed the
            // companion and nulled the field.
            PclUtilities.UsbCompanion companion = mUsbCompanion;
            if(companion != null) {
                companion.closeDevice();
            }
        }
        // Final cleanup once the outer loop exits through a cancel or an interrupt.
        closeUsbSerialPort();
        manageDisconnectedSocket();
        bluetoothService.unregisterReceiver(mUsbReceiver);
    PclLog.d(TAG, "UsbThread: Ended");
}

    /**
     * Write to the USB serial port.
     *
     * @param buffer The bytes to write
     */
    public void write(byte[] buffer) {
        // Loops until every byte is written, sending the unwritten tail each pass. For example,
        // 300 bytes with a first write of 256 sets offset to 256, and the next pass sends the
        // remaining 44. Without a port nothing is sent; on IOException it logs and returns with
        // the rest unsent.
        synchronized (mUsbSerialPortWriteLock) {
            if(mUsbSerialPort != null) {
                try {
                    int offset = 0;
                    do {
                        byte[] remaining = Arrays.copyOfRange(buffer, offset, buffer.length);
                        offset += mUsbSerialPort.write(remaining, 100);
                    } while(offset<buffer.length);
                } catch (IOException e) {
                    PclLog.w(TAG, "UsbThread: write IOException (stream closed)");
                }
            }
        }
    }

    /**
     * Cancel the thread. If some blocking stuff running it returns ASAP on Exception
     */
    /* package */
    void cancel() {
        PclLog.d(TAG, "UsbThread: Cancelling...");
        // The flag is cleared first so that the wait loops in run() stop. Closing the port makes a
        // blocked read fail, and the interrupt wakes any sleep.
        mThreadRunning = false;
        closeUsbSerialPort();
        interrupt();
    }

    /**
     * mUsbConnected is cleared before the locks are taken, so the relay loop exits after its
     * current read. The port is closed and nulled while holding both locks so that no reader or
     * writer sees it half-closed, and the device connection is closed afterwards outside the
     * locks.
     */
    void closeUsbSerialPort() {
        PclLog.w(TAG, "UsbThread: closeUsbSerialPort");
        mUsbConnected = false;
        synchronized (mUsbSerialPortReadLock) {
            synchronized (mUsbSerialPortWriteLock) {
                if (mUsbSerialPort != null) {
                    try {
                        mUsbSerialPort.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mUsbSerialPort = null;
                }
            }
        }
        if (mUsbDeviceConnection != null) {
            mUsbDeviceConnection.close();
        }
    }
}
