/*
 * Runs a local socket server that serves one client at a time and feeds its bytes to the service.
 * run opens a named LocalServerSocket and releases the service's latch. It then loops: it accepts
 * a peer, rejects it unless it runs under this process's uid, and reads its data into the
 * service's IpRxQueue. When the peer ends the stream, a read fails or a queue put is interrupted,
 * the streams and socket are closed, message 4920 is dispatched on the service's update handler,
 * and the loop accepts again. write sends outbound bytes from other threads under static locks
 * shared with the close helpers. cancel clears the running flag, closes the sockets to break a
 * blocking accept or read, and interrupts the thread.
 */
package com.alnolix.pclservice;

import android.annotation.TargetApi;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Build;
import android.os.Message;
import android.os.Process;
import android.system.Os;
import android.system.OsConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.Arrays;

/**
 * This thread runs during a IP connection.
 * It is responsible for listening and receiving from incoming IP connection.
 */
class IpThread extends Thread {
    /**
     * The listening socket; it stays open across clients and is closed only through clean or
     * cancel.
     */
    private LocalServerSocket mmIpServerSocket;
    /**
     * The accepted client; null means run must call accept on its next pass, which is why every
     * close path resets it to null.
     */
    private LocalSocket mmIpSocket;
    private InputStream mmIpInStream;
    private OutputStream mmIpOutStream;

    // Booleans
    private boolean mmIpRunning;

    // Synchronization objects.
    private static final Object mIpOutStreamLock= new Object();
    /**
     * These locks are static, so every IpThread instance shares them; write and closeIpStreams
     * pair on the output lock, and cancel and closeIpStreams pair on the input lock.
     */
    private static final Object mIpInStreamLock = new Object();
    private static final Object mIpSocketLock = new Object();
    private static final Object mIpServerSocketLock = new Object();

    // This port is used for IP receiving connections
    private static final int RCVPORT = 5184;

    // BluetoothService handle on Inter-Process Communication with the PclService Client application
    private final BluetoothService bluetoothService;

    /**
     * Only stores the service; no socket exists until run starts, so a write before then sends
     * nothing.
     */
    public IpThread(BluetoothService parent) {
        bluetoothService = parent;
        mmIpServerSocket = null;
        mmIpSocket = null;
        mmIpInStream = null;
        mmIpOutStream = null;
    }

    public void run() {
        final String TAG = "PCLSERVICELIB_2.12.01";
        int bytesRead;

        PclService.PclLog.d(TAG, "IpThread: Started");

        try {
            // LocalServerSocket takes a name in the Linux abstract namespace, so this string is a
            // socket name, not an IP address and port binding.
            mmIpServerSocket = new LocalServerSocket("127.0.0.1." + RCVPORT); // Listening address
        } catch (IOException e) {
            PclService.PclLog.w(TAG, "IpThread: new ServerSocket failed");
            //Unblock the launching of the thread
            bluetoothService.mLatch.countDown();
            // The latch was counted down on this path too, so a caller waiting on it is released
            // even though the thread ends without a server.
            return;
        }

        //Unblock the launching of the thread
        bluetoothService.mLatch.countDown();
        // The flag is set only once the server exists; cancel clears it to end the loop.
        mmIpRunning = true;

        while (mmIpRunning) {

            // A fresh 8 KiB buffer is made on each pass; a read fills at most 8192 bytes of it.
            final byte[] buffer = new byte[8 * 1024];

            // Accept runs only while no client is connected, so one peer is served at a time and
            // others wait until this one is closed.
            if (null == mmIpSocket && null != mmIpServerSocket) { // Accept connection only if needed

                try {
                    PclService.PclLog.d(TAG, "IpThread: Calling accept...");
                    mmIpSocket = mmIpServerSocket.accept();
                } catch (IOException e) {
                    e.printStackTrace();

                    // if the server socket is close, no way to recover, quit
                    if ((e instanceof SocketException) || (!mmIpRunning)) {
                        // A SocketException, as raised when the server socket is closed, or a
                        // cleared running flag ends the loop; other IOExceptions wait one second
                        // and retry.
                        break;
                    } else {
                        try {
                            sleep(1000);
                        } catch (InterruptedException e1) {
                            // Restores the interrupt status that sleep cleared before leaving the
                            // loop.
                            Thread.currentThread().interrupt();
                            PclService.PclLog.d(TAG, "IpThread: Interrupted");
                            break;
                        }
                    }
                }

                // A peer with a different uid, or one whose credentials cannot be read, is closed
                // at once; closeLocalSocket nulls the field, so the next pass accepts again.
                if (mmIpSocket != null && !isPeerAllowed()) {
                    PclService.PclLog.w(TAG, "IpThread: peer rejected");
                    closeLocalSocket();
                }

                if (mmIpSocket != null) {
                    PclService.PclLog.d(TAG, "IpThread: Connection accepted");

                    try {
                        // If getting a stream fails, mmIpInStream can stay null, and then no read
                        // happens on this pass.
                        mmIpInStream = mmIpSocket.getInputStream();
                        mmIpOutStream = mmIpSocket.getOutputStream();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    PclService.PclLog.d(TAG, "IpThread: accept failed");
                }
            }

            if (mmIpInStream != null) {
                try {
                    // Blocks until the peer sends data or closes, or until cancel or a close
                    // helper shuts the socket.
                    bytesRead = mmIpInStream.read(buffer);
                    if (-1 == bytesRead) {
                        PclService.PclLog.d(TAG, "IpThread: End of stream");
                        closeIpStreams();
                        // dispatchMessage runs the handler for 4920 synchronously on this thread,
                        // after the streams and socket are already closed, so the loop then
                        // returns to accept.
                        Message msg = bluetoothService.mUpdateHandler.obtainMessage(4920);
                        bluetoothService.mUpdateHandler.dispatchMessage(msg);
                    } else {
                        try {
                            // Only the bytes actually read are queued: a 20-byte read enqueues a
                            // 20-byte array, not the 8192-byte buffer. An interrupt during put, as
                            // cancel sends, is handled like a lost connection.
                            bluetoothService.IpRxQueue.put(Arrays.copyOf(buffer, bytesRead));
                        } catch (InterruptedException e) {
                            PclService.PclLog.d(TAG, "IpThread: InterruptedException(put)");
                            closeIpStreams();
                            Message msg = bluetoothService.mUpdateHandler
                                    .obtainMessage(4920);
                            bluetoothService.mUpdateHandler.dispatchMessage(msg);
                        }
                    }

                } catch (IOException e) {
                    // A failed read, including one caused by cancel closing the stream, also drops
                    // the client and reports 4920.
                    PclService.PclLog.d(TAG, "IpThread: IOException(read) " + e.getMessage());
                    closeIpStreams();
                    Message msg = bluetoothService.mUpdateHandler.obtainMessage(4920);
                    bluetoothService.mUpdateHandler.dispatchMessage(msg);
                }
            }
        }

        // Reached once the loop ends; it closes the client and server sockets.
        clean();

        PclService.PclLog.d(TAG, "IpThread: Ended");

    }

    /**
     * Accept only a peer running under this application's uid.
     */
    private boolean isPeerAllowed() {
        try {
            // getPeerCredentials reads the connecting process's credentials from the local socket;
            // only a uid equal to this process's uid passes.
            return mmIpSocket.getPeerCredentials().getUid() == Process.myUid();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Cleanup: close sockets
     */
    private void clean() {
        final String TAG = "PCLSERVICELIB_2.12.01";
        PclService.PclLog.d(TAG, String.format("IpThread: clean"));
        closeLocalSocket();
        closeServerSocket();
    }

    /**
     * Meant for other threads sending to the current client. With no client the bytes are dropped
     * silently, and a write error is only logged, leaving teardown to the read side.
     */
    public void write(byte[] buffer) {
        final String TAG = "PCLSERVICELIB_2.12.01";

        synchronized (mIpOutStreamLock) {
            if (mmIpOutStream != null) {
                try {
                    mmIpOutStream.write(buffer);
                    mmIpOutStream.flush();
                } catch (IOException e) {
                    PclService.PclLog.d(TAG, "IpThread: write IOException");
                }
            }
        }
    }

    /**
     * Cleanup sockets and stop the thread !
     */
    public void cancel() {
        final String TAG = "PCLSERVICELIB_2.12.01";
        PclService.PclLog.d(TAG, "IpThread: cancel");
        // The flag is cleared first so that run leaves its loop once the closes below break its
        // blocking accept or read.
        mmIpRunning = false;
        closeLocalSocket();
        closeServerSocket();
        synchronized (mIpInStreamLock) {
            if (mmIpInStream != null) {
                try {
                    PclService.PclLog.d(TAG, "IpThread: close instream");
                    mmIpInStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The interrupt wakes run if it is sleeping between accept retries or inside the queue
        // put.
        PclService.PclLog.d(TAG, "IpThread: interrupt");
        // Stop the run of the thread
        interrupt();
    }

    /**
     * Close all streams opened for IP connection
     */
    private void closeIpStreams() {
        // Each stream is closed and nulled under its own lock so that write and cancel do not race
        // the reset; a null input stream stops reads until a new client is accepted, and the
        // socket is closed last.
        final String TAG = "PCLSERVICELIB_2.12.01";
        PclService.PclLog.d(TAG, "IpThread: closeIpStreams");
        synchronized (mIpInStreamLock) {
            if (mmIpInStream != null) {
                try {
                    mmIpInStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mmIpInStream = null;
            }
        }
        synchronized (mIpOutStreamLock) {
            if (mmIpOutStream != null) {
                try {
                    mmIpOutStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mmIpOutStream = null;
            }
        }
        closeLocalSocket();
    }


    /**
     * Close and reset the Local socket
     */
    private void closeLocalSocket() {
        final String TAG = "PCLSERVICELIB_2.12.01";
        synchronized (mIpSocketLock) {
            if (null != mmIpSocket) {
                try {
                    PclService.PclLog.d(TAG, "IpThread: shutdownOutput");
                    // Output is shut down, then input, then the socket is closed; errors are only
                    // printed, and the field is nulled either way so run will accept a new client.
                    mmIpSocket.shutdownOutput();
                    PclService.PclLog.d(TAG, "IpThread: shutdownInput");
                    mmIpSocket.shutdownInput();
                    PclService.PclLog.d(TAG, "IpThread: close socket");
                    mmIpSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mmIpSocket = null;
            }
        }
    }

    /**
     * Close the Server socket
     */
    private void closeServerSocket() {
        final String TAG = "PCLSERVICELIB_2.12.01";
        synchronized (mIpServerSocketLock) {
            if (null != mmIpServerSocket) {
                try {
                    PclService.PclLog.d(TAG, "IpThread: close server socket");

                    // Os.shutdown exists only from API 21, so older releases go straight to close;
                    // otherwise both directions are shut down before the close.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        shutdownServerSocket();
                    }
                    mmIpServerSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Method that shutdown the Server Socket.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void shutdownServerSocket() {
        final String TAG = "PCLSERVICELIB_2.12.01";
        try {
            PclService.PclLog.d(TAG, "IpThread: shutdownServerSocket");
            // Any failure here is printed and ignored, so the close that follows still runs.
            Os.shutdown(mmIpServerSocket.getFileDescriptor(), OsConstants.SHUT_RDWR);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
