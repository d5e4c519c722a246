/*
 * Keeps a Bluetooth serial link to the terminal whose address the owning BluetoothService
 * supplies, and passes every chunk of bytes read from it into the service's IpTxQueue. The run
 * loop waits for an address, connects with connect(), starts the three IP worker threads, and
 * stays in forwardData() until the stream ends, then reconnects. Failed attempts back off for 1,
 * 2, 4 and then 8 seconds. Other threads send bytes with write() and stop the thread with
 * cancel(). The streams and socket are shared with those callers under mBtSocketLock, and the
 * connection flag, latch, queues and worker threads live on bluetoothService.
 */
package com.alnolix.pclservice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.LocalSocket;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

class BluetoothThread extends java.lang.Thread
{
    /**
     * Static, so one lock covers the socket and streams of every BluetoothThread instance, not
     * just this one.
     */
    private static final Object mBtSocketLock = new Object();

    private final BluetoothService bluetoothService;
    BluetoothThread(BluetoothService bluetoothService){this.bluetoothService = bluetoothService;}
    private BluetoothSocket mmBtSocket;
    private BluetoothDevice mmBtDevice;
    private InputStream mmBtInStream;
    private OutputStream mmBtOutStream;
    private boolean mmBtRunning;
    /**
     * Starts true so closeBtSocket does nothing before any socket has been created.
     */
    private boolean mmBtSocketClosed = true;
    /**
     * 0 means neither way is known to work yet, so both are tried in order. 1 means only the
     * reflective insecure socket is tried, and 2 means only the service-record socket. The value
     * persists in shared preferences between runs.
     */
    private int mmConnectMode = 0;


    private void manageConnectedSocket()
    {
        // A new latch is made before the threads start, so they count down this one and not one
        // left from an earlier connection.
        bluetoothService.mLatch = new CountDownLatch(3);
        PclService.PclLog.d("PCLSERVICELIB_2.12.01", "BluetoothThread: manageConnectedSocket start threads");
        bluetoothService.mIpThread = new IpThread(bluetoothService);
        bluetoothService.mIpThread.start();
        bluetoothService.mIpTxThread = bluetoothService.new IpTxThread(bluetoothService.IpTxQueue);
        bluetoothService.mIpTxThread.start();
        bluetoothService.mIpRxThread = bluetoothService.new IpRxThread(bluetoothService.IpRxQueue);
        bluetoothService.mIpRxThread.start();

        try
        {
            // If the wait is interrupted, the stack trace is printed and the method returns
            // anyway, so some workers may not be running yet.
            bluetoothService.mLatch.await(); // wait until the three started threads have counted down the latch
        }
        catch (InterruptedException e1)
        {
            e1.printStackTrace();
        }
        PclService.PclLog.d("PCLSERVICELIB_2.12.01", "BluetoothThread: manageConnectedSocket Threads running");
    }

    private void manageDisconnectedSocket()
    {
        PclService.PclLog.d("PCLSERVICELIB_2.12.01", "BluetoothThread: manageDisconnectedSocket stop threads");
        // The workers stop in this order: transmit thread, then receive thread, then IpThread.
        // Each is cancelled and polled every 10 ms until it dies. A null or dead thread is
        // skipped, so this can run when no workers were ever started.
        if(bluetoothService.mIpTxThread != null)
        {
            if(bluetoothService.mIpTxThread.isAlive())
            {
                PclService.PclLog.d("PCLSERVICELIB_2.12.01", "BluetoothThread: manageDisconnectedSocket stop IpTxThread");
                bluetoothService.mIpTxThread.cancel();
                while (bluetoothService.mIpTxThread.isAlive())
                {
                    try
                    {
                        sleep(10);
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt ends only the wait, and the thread may still be running
                        // when the method moves on.
                        break;
                    }
                }
            }
        }
        if(bluetoothService.mIpRxThread != null)
        {
            if(bluetoothService.mIpRxThread.isAlive())
            {
                bluetoothService.mIpRxThread.cancel();
                PclService.PclLog.d("PCLSERVICELIB_2.12.01", "BluetoothThread: manageDisconnectedSocket stop IpRxThread");
                bluetoothService.mIpRxThread.cancel();
                while (bluetoothService.mIpRxThread.isAlive())
                {
                    try
                    {
                        sleep( 10);
                    }
                    catch (InterruptedException e)
                    {
                        break;
                    }
                }
            }
        }
        if(bluetoothService.mIpThread != null)
        {
            if(bluetoothService.mIpThread.isAlive())
            {
                PclService.PclLog.d("PCLSERVICELIB_2.12.01", "BluetoothThread: manageDisconnectedSocket stop IpThread");
                bluetoothService.mIpThread.cancel();
                while (bluetoothService.mIpThread.isAlive())
                {
                    try
                    {
                        sleep(10);
                    }
                    catch (InterruptedException e)
                    {
                        break;
                    }
                }
            }
        }
        PclService.PclLog.d("PCLSERVICELIB_2.12.01", "BluetoothThread: manageDisconnectedSocket threads stopped");
    }

    private void writeConnectMode(int value)
    {
        //save connect mode as Shared Preference
        SharedPreferences sharedPreferences =
                bluetoothService.getApplicationContext().getSharedPreferences("com.alnolix.pclservicelib.PREFERENCE_FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("ConnectMode", value);
        // commit() writes synchronously, so the mode is stored before connect() goes on. Its
        // boolean result is ignored.
        editor.commit();
    }

    private int readConnectMode()
    {
        //retrieve value from Shared Preference
        SharedPreferences sharedPreferences =
                bluetoothService.getApplicationContext().getSharedPreferences("com.alnolix.pclservicelib.PREFERENCE_FILE", Context.MODE_PRIVATE);
        // Returns 0 when nothing has been stored yet, so a first run tries both ways of
        // connecting.
        return sharedPreferences.getInt("ConnectMode", 0);
    }

    private boolean connect()
    {
        // Cleared first, because the result below is read from this flag and it decides whether
        // the second way is tried.
        bluetoothService.mBtConnected = false;

        if (mmConnectMode != 2)
        {
            // First way to connect
            try
            {
                // The first way calls createInsecureRfcommSocket by reflection, passing 7 as its
                // int argument.
                Method m = mmBtDevice.getClass().getMethod("createInsecureRfcommSocket", new Class[] { int.class });
                try
                {
                    mmBtSocket = (BluetoothSocket) m.invoke(mmBtDevice, 7);
                    mmBtSocketClosed = false;
                }
                catch (Exception e1)
                {
                    PclService.PclLog.d("PCLSERVICELIB_2.12.01", "BtThread: Failed to create socket(1)") ;
                    e1.printStackTrace();
                    // If the remembered mode was 1 and the reflective socket can't be built, the
                    // mode is reset and stored as 0. The block at 769 then tries the second way in
                    // this same call.
                    if(mmConnectMode != 0)
                    {
                        mmConnectMode = 0;
                        writeConnectMode(0);
                    }

                }
            }
            catch (Exception e)
            {
                PclService.PclLog.d("PCLSERVICELIB_2.12.01", "BtThread: Failed to get method(1)") ;
                e.printStackTrace();
                if(mmConnectMode != 0)
                {
                    mmConnectMode = 0;
                    writeConnectMode(0);
                }
            }
            if (mmBtSocket != null)
            {
                PclService.PclLog.d("PCLSERVICELIB_2.12.01", "BtThread: Trying to connect(1)");
                try
                {
                    mmBtSocket.connect();
                    bluetoothService.mBtConnected = true;
                    // A mode is stored only when it was 0, so the first way that works sticks for
                    // later runs.
                    if (mmConnectMode == 0)
                    {
                        mmConnectMode = 1;
                        writeConnectMode(1);
                    }
                }
                catch (IOException e)
                {
                    PclService.PclLog.d("PCLSERVICELIB_2.12.01", "BtThread: Connection failed(1)") ;
                    closeBtSocket();
                }
            }
        }
        // This is skipped in mode 1, so in that mode a failed connect on the first way returns
        // false without trying the second.
        if (mmConnectMode != 1)
        {
            if( ! bluetoothService.mBtConnected)
            {
                try
                {
                    // Waits one second before the second attempt. An interrupt here sets the
                    // interrupt flag again and reports failure.
                    sleep(1000);
                }
                catch (InterruptedException e1)
                {
                    Thread.currentThread().interrupt();
                    PclService.PclLog.d("PCLSERVICELIB_2.12.01", "BtThread: Interrupted") ;
                    return false;
                }
                // Second way to connect
                try
                {
                    // The closed flag is cleared so a later closeBtSocket will close the socket
                    // created here.
                    mmBtSocketClosed = false;
                    mmBtSocket = mmBtDevice.createRfcommSocketToServiceRecord(BluetoothService.SPP_UUID);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    PclService.PclLog.d("PCLSERVICELIB_2.12.01", "BtThread: Failed to create socket(2)");
                }
                if (mmBtSocket != null)
                {
                    PclService.PclLog.d("PCLSERVICELIB_2.12.01", "BtThread: Trying to connect(2)");
                    try
                    {
                        mmBtSocket.connect();
                        bluetoothService.mBtConnected = true;
                        if (mmConnectMode == 0)
                        {
                            mmConnectMode = 2;
                            writeConnectMode(2);
                        }
                    }
                    catch (IOException e)
                    {
                        PclService.PclLog.d("PCLSERVICELIB_2.12.01", "BtThread: Connection failed(2)");
                        closeBtSocket();
                    }
                }
            }
        }

        if (bluetoothService.mBtConnected)
        {
            PclService.PclLog.d("PCLSERVICELIB_2.12.01", "BtThread: Connection succeeded");
        }

        return bluetoothService.mBtConnected;
    }

    protected void forwardData()
    {
        int counter;
        byte[] buffer = new byte[8192];
        // Ends when cancel() clears mmBtRunning or when closeBtStreams clears mBtConnected. Both
        // happen on the end-of-stream path below, so control then returns to run() to reconnect.
        while ((mmBtRunning) && (bluetoothService.mBtConnected))
        {
            // read() returns up to 8192 bytes. For example, a 300-byte read makes copyOf produce a
            // 300-byte array, so the consumer gets exactly the bytes received.
            Arrays.fill(buffer, (byte) 0);
            if (mmBtInStream != null)
            {
                try
                {
                    counter = mmBtInStream.read(buffer);
                }
                catch (IOException e)
                {
                    PclService.PclLog.d("PCLSERVICELIB_2.12.01", "BtThread: read IOException (stream closed)");
                    counter = -1;
                }
            }
            else
            {
                // Missing streams are handled as end of stream, so the connection is torn down and
                // retried.
                counter = -1;
            }
            if (counter != -1)
            {
                try
                {
                    byte[] data = Arrays.copyOf(buffer, counter);
                    // put() can wait and throws InterruptedException. If that happens, the link is
                    // closed and the workers stopped, and the loop then exits because mBtConnected
                    // is now false.
                    bluetoothService.IpTxQueue.put(data);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                    closeBtStreams();
                    manageDisconnectedSocket();
                }
            }
            else
            {
                PclService.PclLog.d("PCLSERVICELIB_2.12.01", "BtThread: read returns -1 (end stream)");
                closeBtStreams();
                manageDisconnectedSocket();
                //wait 4s before retrying
                try
                {
                    // Catching the interrupt here clears the thread's interrupt status, and only a
                    // log line records it.
                    sleep(4000);
                }
                catch (InterruptedException e1)
                {
                    PclService.PclLog.d("PCLSERVICELIB_2.12.01", "BtThread: interrupted") ;
                }
            }
        }
    }

    @Override
    public void run()
    {
        PclService.PclLog.d("PCLSERVICELIB_2.12.01", "BtThread: Started");

        // Discovery is cancelled once, before any connection attempt in this run.
        bluetoothService.mBtAdapter.cancelDiscovery();
        mmBtRunning = true;
        mmConnectMode = readConnectMode();

        // retry counter for the exponential back-off between failed connections
        int counter = 0;
        // The loop also ends when the adapter is switched off, and the cleanup after it then runs.
        while ((mmBtRunning) && (bluetoothService.mBtAdapter.isEnabled()))
        {
            bluetoothService.mBtRemoteAddress = bluetoothService.getBluetoothAddress();

            if (bluetoothService.mBtRemoteAddress == null)
            {
                // Polls for a configured address once a second. A cancel breaks out with the
                // address still null, and the check at 914 then skips the connect.
                do
                {
                    PclService.PclLog.d("PCLSERVICELIB_2.12.01", "BtThread: No terminal configured!");
                    try
                    {
                        sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    if (!mmBtRunning)
                        break;
                    bluetoothService.mBtRemoteAddress = bluetoothService.getBluetoothAddress();
                }
                while (bluetoothService.mBtRemoteAddress == null);
            }

            if (mmBtRunning)
            {
                mmBtDevice = bluetoothService.mBtAdapter.getRemoteDevice(bluetoothService.mBtRemoteAddress);
                if (connect())
                {
                    // Checked again because cancel() may have come in while connect() was
                    // blocking.
                    if (mmBtRunning)
                    {
                        try
                        {
                            mmBtInStream = mmBtSocket.getInputStream();
                            mmBtOutStream = mmBtSocket.getOutputStream();
                        }
                        catch (IOException e)
                        {
                            // If getting a stream fails, that stream stays null and forwardData
                            // treats it as end of stream.
                            e.printStackTrace();
                        }

                        manageConnectedSocket();

                        forwardData();
                    }
                    else
                    {
                        PclService.PclLog.d("PCLSERVICELIB_2.12.01", "BtThread: Cancelled");
                    }
                    // The back-off restarts from one second after any successful connect.
                    counter = 0;
                }
                else
                {
                    try
                    {
                        // The delay is 2^counter seconds. With counter 0, 1, 2 and 3 this gives
                        // 1000, 2000, 4000 and 8000 ms, and counter stops at 3, so every later
                        // failure waits 8000 ms.
                        Double dur = Math.pow(2, counter);
                        dur *= 1000;
                        long ld = dur.longValue();
                        sleep(ld);
                        if(counter < 3)
                            counter++;
                    }
                    catch (InterruptedException e)
                    {
                        // The interrupt flag is set again and the loop is left, so the cleanup
                        // below still runs.
                        Thread.currentThread().interrupt();
                        PclService.PclLog.d("PCLSERVICELIB_2.12.01", "BtThread: Interrupted") ;
                        break;
                    }
                }
            }
        }
        // Runs on every exit from the loop, so the streams and socket are closed and the workers
        // stopped even after a cancel or with the adapter off.
        closeBtStreams();
        manageDisconnectedSocket();

        PclService.PclLog.d("PCLSERVICELIB_2.12.01", "BtThread: Ended");
    }

    public void write(byte[] buffer)
    {
        // The lock stops a write from overlapping closeBtStreams on another thread.
        synchronized (mBtSocketLock)
        {
            if (mmBtOutStream != null)
            {
                // isInterrupted() checks this BluetoothThread, not the caller, so writes are
                // dropped once cancel() has interrupted it.
                if (!isInterrupted())
                {
                    try
                    {
                        mmBtOutStream.write(buffer);
                    }
                    catch (IOException e)
                    {
                        // The exception is only logged, so the caller can't tell that its bytes
                        // were not sent.
                        PclService.PclLog.d("PCLSERVICELIB_2.12.01", "BtThread: write IOException (stream closed)");
                    }
                }
            }
        }
    }

    void cancel()
    {
        PclService.PclLog.d("PCLSERVICELIB_2.12.01", "BtThread: Cancelling...");
        mmBtRunning = false;
        // Closing the streams and socket is what lets a read blocked in forwardData end with an
        // IOException. interrupt() then wakes any sleep or latch wait.
        closeBtStreams();
        interrupt();
    }

    private void closeBtStreams()
    {
        // closeInStream takes the lock itself, so the input stream is closed before the output
        // stream and the socket.
        closeInStream();
        synchronized (mBtSocketLock)
        {
            if (mmBtOutStream != null)
            {
                try
                {
                    mmBtOutStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                mmBtOutStream = null;
            }
        }
        closeBtSocket();
        // Clearing this flag ends the forwardData loop.
        bluetoothService.mBtConnected = false;
    }

    public void closeInStream()
    {
        synchronized (mBtSocketLock)
        {
            if (mmBtInStream != null)
            {
                try
                {
                    // The reference is kept after close. A later read on it goes to the
                    // IOException path in forwardData.
                    mmBtInStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forcefully closes a BluetoothSocket
     * On API level 17 and later, first tries to clean up internal state, then performs a normal socket close.
     *
     * @param socket the BluetoothSocket to close
     */
    private static void cleanClose(BluetoothSocket socket)
    {
        // nothing to close
        if (socket == null)
            return;

        // A failure in the reflective cleanup is only logged, and socket.close() below still runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            try
            {
                cleanCloseFix(socket);
            }
            catch (Exception e)
            {
                PclService.PclLog.e("PCLSERVICELIB_2.12.01", "Exception during BluetoothSocket close bug fix: " + e.toString());
            }
        }

        try
        {
            socket.close();
        }
        catch (Exception e)
        {
            PclService.PclLog.e("PCLSERVICELIB_2.12.01", "Exception during BluetoothSocket close: " + e.toString());
        }
    }

    /**
     * Forcefully closes the internal socket and file descriptor of a BluetoothSocket through reflection.
     *
     * @param socket the BluetoothSocket to clean up
     * @throws IOException if closing the internal socket or file descriptor fails
     */
    private static void cleanCloseFix(BluetoothSocket socket) throws IOException
    {
        // Locks on the socket object itself, so this step doesn't overlap other code that
        // synchronizes on the same socket.
        synchronized (socket)
        {
            // close BluetoothSocket.mSocket (LocalSocket)
            Field mSocketF = null;
            LocalSocket mSocket = null;  // LocalSocket implements Closeable
            try
            {
                // getDeclaredField looks only at the runtime class itself. If the field isn't
                // declared there, the exception is logged and the LocalSocket step is skipped.
                mSocketF = socket.getClass().getDeclaredField("mSocket");
                mSocketF.setAccessible(true);
                mSocket = (LocalSocket) mSocketF.get(socket);
            }
            catch (Exception e)
            {
                PclService.PclLog.e("PCLSERVICELIB_2.12.01", "Exception getting mSocket in cleanCloseFix(): " + e.toString());
            }

            // An IOException from these shutdown and close calls leaves this method, skips the
            // mPfd step, and is caught in cleanClose.
            if (mSocket != null)
            {
                mSocket.shutdownInput();
                mSocket.shutdownOutput();
                mSocket.close();

                try
                {
                    // The field is set to null before cleanClose calls socket.close().
                    mSocketF.set(socket, null);
                }
                catch (Exception e)
                {
                    PclService.PclLog.e("PCLSERVICELIB_2.12.01", "Exception setting mSocket = null in cleanCloseFix(): " + e.toString());
                }
            }

            // close BluetoothSocket.mPfd (ParcelFileDescriptor)
            Field mPfdF = null;
            ParcelFileDescriptor mPfd = null;  // ParcelFileDescriptor implements Closeable
            try
            {
                // Same reflective pattern as mSocket, applied to the ParcelFileDescriptor field.
                mPfdF = socket.getClass().getDeclaredField("mPfd");
                mPfdF.setAccessible(true);
                mPfd = (ParcelFileDescriptor) mPfdF.get(socket);
            }
            catch (Exception e)
            {
                PclService.PclLog.e("PCLSERVICELIB_2.12.01", "Exception getting mPfd in cleanCloseFix(): " + e.toString());
            }

            if (mPfd != null)
            {
                mPfd.close();

                try
                {
                    mPfdF.set(socket, null);
                }
                catch (Exception e)
                {
                    PclService.PclLog.e("PCLSERVICELIB_2.12.01", "Exception setting mPfd = null in cleanCloseFix(): " + e.toString());
                }
            }
        }
    }

    private void closeBtSocket()
    {
        synchronized (mBtSocketLock)
        {
            if (mmBtSocket != null)
            {
                // The flag makes repeated calls from connect, forwardData, cancel and run close
                // the socket only once. The socket reference itself is kept.
                if(!mmBtSocketClosed)
                {
                    cleanClose(mmBtSocket);
                    mmBtSocketClosed = true;
                }
            }
        }
    }
}
