/*
 * Connects to a USB device and exchanges bytes with it over bulk endpoints, reporting progress
 * through a Handler. connect cancels any earlier attempt or link, starts a ConnectThread and arms
 * a 5000 ms timeout on a static Handler. ConnectThread finds an interface with class 10, subclass
 * 0, protocol 0, opens the device (optionally checking its serial) and claims it. It then hands
 * the connection to connected, which stops the timer and starts a ConnectedThread. That thread
 * posts message 2 for each read and message 3 after each write, and owns the connection until
 * cancel closes it.
 */
package teltato.printer.connectivity;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.nio.ByteBuffer;

import teltato.printer.TeltaTo;
import teltato.printer.utility.Utility;

public final class UsbService extends ConnectivityService {

	private static final boolean D = TeltaTo.D;
	private static final String TAG = "UsbService";
	/**
	 * Milliseconds, since it is passed to postDelayed; the attempt is failed after this long
	 * unless connected removes the runnable first.
	 */
	private static final int Connect_Timeout = 5000;

	static final int PRINTER_INTERFACE_CLASS = 7;
	static final int PRINTER_INTERFACE_SUBCLASS = 1;
	static final int PRINTER_INTERFACE_PROTOCOL = 2;
 
	/**
	 * Static, so it is shared by every UsbService instance. new Handler() binds to the calling
	 * thread's Looper, so connect must run on a thread that has one.
	 */
	private static Handler OSThandler; 
	// Fires when the connection attempt does not complete in time
	private Runnable runnable = new Runnable() {
		public void run() {
			OSThandler.removeCallbacks(runnable);
			connectionFailed();
			if(D) Log.d("~~~TEST", "Time out ");
		}
	};
	
	UsbService(Handler handler) {
		super(handler);
	}

	/**
	 * Returns the serial the ConnectedThread read from its connection when it was built, or null
	 * while no connection has been handed over.
	 */
	synchronized String getSerial() {
		if (mConnectedThread != null) {
			return ((ConnectedThread) mConnectedThread).getSerial();
		}
		return null;
	}

	/**
	 * A null device makes ConnectThread scan every attached device; a null serial accepts any
	 * serial. Both old threads are cancelled first, so at most one attempt or link holds a
	 * connection.
	 */
	synchronized void connect(UsbManager manager, UsbDevice device, String serial) {
		if (D) Log.d(TAG, "connect");

		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}

		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		mConnectThread = new ConnectThread(manager, device, serial);
		mConnectThread.start();

		// connecting
		setState(1);
		
		// Removes the runnable still pending from an earlier connect; otherwise that older timeout
		// could fire during this new attempt.
		if (OSThandler != null) {
			OSThandler.removeCallbacks(runnable);
		}
		OSThandler = new Handler();
		OSThandler.postDelayed(runnable, Connect_Timeout);
		if(D) Log.d("~~~TEST", "Timer start ");
	}

	synchronized void connected(UsbDevice device, UsbDeviceConnection mmDeviceConnection, UsbInterface mmInterface) {
		if (D) Log.d(TAG, "connected");

		// connected is synchronized like connect, so it cannot run until connect has created
		// OSThandler and posted the timeout, even though the thread was started before that.
		OSThandler.removeCallbacks(runnable);
		if(D) Log.d("~~~TEST", "Time Stop ");
		
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}

		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		// The constructor throws IllegalArgumentException when the interface lacks a bulk IN or
		// bulk OUT endpoint; that exception leaves connected and ends ConnectThread.run.
		mConnectedThread = new ConnectedThread(device, mmDeviceConnection, mmInterface);
		mConnectedThread.start();

		// Message 4 carries the device name under the key "device_name" and is sent before the
		// state becomes 2.
		Message msg = mHandler.obtainMessage(4);
		Bundle bundle = new Bundle();
		bundle.putString("device_name", device.getDeviceName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		// connected
		setState(2);
	}

	/**
	 * The fields other than the manager and serial are filled only by a successful
	 * setUsbInterface, which also clears them again.
	 */
	private class ConnectThread extends ConnectivityService.ConnectThread {
		UsbManager mmManager;
		UsbDevice mmDevice;
		UsbInterface mmInterface;
		UsbDeviceConnection mmDeviceConnection;
		String mmSerial;

		ConnectThread(UsbManager manager, UsbDevice device, String serial) {
			mmManager = manager;
			mmDevice = device;
			mmSerial = serial;
		}

		@Override
		public void run() {
			if (D) Log.i(TAG, "BEGIN mConnectThread");
			setName("ConnectThread");

			// With no target device, devices are tried in the map's iteration order until one
			// matches, opens and is claimed. Each device that matches but then fails calls
			// connectionFailed, so one scan can report several failures before a later device
			// succeeds.
			if (mmDevice == null) {
				int n = 0;
				for (UsbDevice device : mmManager.getDeviceList().values()) {
					if (D) Log.d(TAG, "[" + n + "] UsbDevice: " + device.toString());
					n++;
					if (setUsbInterface(device, findUsbInterface(device))) {
						break;
					}
				}
			} else {
				UsbInterface intf = findUsbInterface(mmDevice);
				setUsbInterface(mmDevice, intf);
			}

			// All three are set together only when setUsbInterface returned true.
			if (mmDevice != null && mmDeviceConnection != null && mmInterface != null) {
				synchronized (UsbService.this) {
					// Cleared under the service lock before the handover so connected skips cancel
					// on this thread; that cancel would call setUsbInterface(null, null) and close
					// the very connection being handed over.
					mConnectThread = null;
				}

				connected(mmDevice, mmDeviceConnection, mmInterface);
			} else {
				connectionFailed();
			}
		}

		@Override
		void cancel() {
			setUsbInterface(null, null);
		}

		/**
		 * Returns the first interface, in index order, with class 10, subclass 0 and protocol 0,
		 * or null when none match, including for a device with no interfaces.
		 */
		private UsbInterface findUsbInterface(UsbDevice device) { 
			if (D) Log.d(TAG, "findUsbInterface " + device);

			for (int i = 0, n = device.getInterfaceCount(); i < n; i++) {
				UsbInterface intf = device.getInterface(i);
				if (D) Log.d(TAG, "[" + i + "] UsbInterface: " + intf.toString());

				if (intf.getInterfaceClass() == 10 && intf.getInterfaceSubclass() == 0 && intf.getInterfaceProtocol() == 0) {
					return intf;
				}
			}

			return null;
		}

		/**
		 * Synchronized on this thread object, so cancel from another thread cannot interleave with
		 * run. Any connection held earlier is released and closed first, so each call leaves at
		 * most one open. Passing null for either argument only performs that cleanup and returns
		 * false.
		 */
		private synchronized boolean setUsbInterface(UsbDevice device, UsbInterface intf) {
			if (D) Log.d(TAG, "setUsbInterface( " + device + ", " + intf + ")");

			if (mmDeviceConnection != null) {
				if (mmInterface != null) {
					mmDeviceConnection.releaseInterface(mmInterface);
					mmInterface = null;
				}
				mmDeviceConnection.close();
				mmDevice = null;
				mmDeviceConnection = null;
			}

			if (device != null && intf != null) {
				UsbDeviceConnection connection = mmManager.openDevice(device);
				// When mmSerial is set, a device whose serial differs falls into the open-failed
				// branch below, where its connection is closed.
				if (connection != null && (null == mmSerial || mmSerial.equals(connection.getSerial()))) {

					if (D) Log.d(TAG, "open succeeded");
					// The true argument asks Android to force the claim, detaching a kernel driver
					// from the interface if one is bound.
					if (connection.claimInterface(intf, true)) {

						mmDevice = device;
						if (D) Log.d(TAG, "/********** UsbDevice **********/" + "\nDeviceClass: " + mmDevice.getDeviceClass() + "\nDeviceID: " + mmDevice.getDeviceId() + "\nDeviceName: " + mmDevice.getDeviceName() + "\nDeviceProtocol: " + mmDevice.getDeviceProtocol() + "\nDeviceSubclass: " + mmDevice.getDeviceSubclass() + "\nInterfaceCount: " + mmDevice.getInterfaceCount() + "\nProduceId: " + mmDevice.getProductId() + "\nVendorId: " + mmDevice.getVendorId() + "\n/******************************/\n");

						mmDeviceConnection = connection;
						if (D) Log.d(TAG, "/********** UsbDeviceConnection **********/" + "\nFileDescriptor: " + mmDeviceConnection.getFileDescriptor() + "\nSerial: " + mmDeviceConnection.getSerial() + "\n/******************************/\n");

						mmInterface = intf;
						if (D) Log.d(TAG, "/********** UsbInterface **********/" + "\nEndpointCount: " + mmInterface.getEndpointCount() + "\nId: " + mmInterface.getId() + "\nInterfaceClass: " + mmInterface.getInterfaceClass() + "\nInterfaceProtocol: " + mmInterface.getInterfaceProtocol() + "\nInterfaceSubClass: " + mmInterface.getInterfaceSubclass() + "\n/******************************/\n");
						if (D) Log.d(TAG, "call start");

						return true;
					} else {
						if (D) Log.d(TAG, "claim interface failed");

						connectionFailed();
						connection.close();
					}
				} else {
					if (D) Log.d(TAG, "open failed");
					if (connection != null) {
						connection.close();
					}
					connectionFailed();
				}
			}

			return false;
		}

	}

	/**
	 * Takes ownership of the connection handed over by connected and finds its bulk endpoints
	 * once, in the constructor.
	 */
	private class ConnectedThread extends ConnectivityService.ConnectedThread {
		UsbDeviceConnection mmDeviceConnection;
		UsbInterface mmInterface;
		final UsbEndpoint mmEndpointOut;
		final UsbEndpoint mmEndpointIn;
		String mmSerial;

		UsbRequest Wr_request = new UsbRequest();

		ConnectedThread(UsbDevice mmDevice, UsbDeviceConnection mmDeviceConnection, UsbInterface mmInterface) {
			if (D) Log.d(TAG, "create ConnectedThread");

			this.mmDeviceConnection = mmDeviceConnection;
			this.mmInterface = mmInterface;

			mmSerial = mmDeviceConnection.getSerial();

			UsbEndpoint epOut = null;
			UsbEndpoint epIn = null;
			// Only bulk endpoints count; if several share a direction, the last one found is kept.
			for (int i = 0, n = this.mmInterface.getEndpointCount(); i < n; i++) { 
				UsbEndpoint ep = this.mmInterface.getEndpoint(i);
				if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
					if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
						epOut = ep;
					} else {
						epIn = ep;
					}
				}
			}
			if (epOut == null || epIn == null) {
				throw new IllegalArgumentException("not all endpoints found");
			}
			mmEndpointOut = epOut;
			mmEndpointIn = epIn;

			if (D) Log.d(TAG, 
				"device online: " + getSerial() + 
				"\n/********** UsbEndpoint (USB_DIR_OUT) **********/" + 
				"\nAddress: " + mmEndpointOut.getAddress() + 
				"\nAttributes: " + mmEndpointOut.getAttributes() + 
				"\nDirection: " + mmEndpointOut.getDirection() + 
				"\nEndpointNumber: " + mmEndpointOut.getEndpointNumber() + 
				"\nInterval: " + mmEndpointOut.getInterval() + 
				"\nMaxPacketSize: " + mmEndpointOut.getMaxPacketSize() +
				"\nType: " + mmEndpointOut.getType() +
				"\n/******************************/\n\n" + 
				"/********** UsbEndpoint (USB_DIR_IN) **********/" + 
				"\nAddress: " + mmEndpointIn.getAddress() + 
				"\nAttributes: " + mmEndpointIn.getAttributes() + 
				"\nDirection: " + mmEndpointIn.getDirection() + 
				"\nEndpointNumber: " + mmEndpointIn.getEndpointNumber() + 
				"\nInterval: " + mmEndpointIn.getInterval() + 
				"\nMaxPacketSize: " + mmEndpointIn.getMaxPacketSize() +
				"\nType: " + mmEndpointIn.getType() +
				"\n/******************************/\n");
		}

		String getSerial() {
			return mmSerial;
		}

		public void run() {
			// Each read takes at most one packet of the IN endpoint, e.g. 64 bytes when its max
			// packet size is 64.
			int read_size = mmEndpointIn.getMaxPacketSize();
			byte[] buffer = new byte[read_size];
			ByteBuffer.wrap(buffer);
			if (D) Log.i(TAG, "BEGIN mConnectedThread");

			// API 17 reads with a timeout and stops when the connection is gone
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
				Log.d(TAG, "Start USB datain thread!");
				while (true) {
					try {
						if (mmDeviceConnection == null) {
							return;
						} else {
							// The 500 ms timeout makes the loop wake regularly to recheck the
							// field; reads returning zero or less are ignored, so this loop ends
							// only by the return above or the catch below.
							int len = mmDeviceConnection.bulkTransfer(mmEndpointIn, buffer, read_size, 500);
							if (len > 0) {
								if (D) Log.d(TAG, "[" + len + "] bulkTransfer_IN(" + mmEndpointIn + ", " + Utility.toHexString(Utility.copyOfRange(buffer, 0, len)) + ", " + len + ")");
								// A copy is sent because buffer is reused by the next read; arg1
								// holds the byte count.
								mHandler.obtainMessage(2, len, -1, Utility.copyOfRange(buffer, 0, len)).sendToTarget();
							}
						}
					} catch (NullPointerException e) {
						// cancel can null the field between the check and the call; the resulting
						// NullPointerException is reported as a lost connection.
						e.printStackTrace();
						Log.e(TAG, "disconnected");
						connectionLost();
						break;
					}
				}
			} else {
				Log.d(TAG, "Start USB datain thread!");
				boolean bUsbThreadFlag = true;
				while (bUsbThreadFlag) {
					try {
						if (mmDeviceConnection != null) {
							// Timeout 0 blocks until data arrives or the transfer fails.
							int len = mmDeviceConnection.bulkTransfer(mmEndpointIn, buffer, read_size, 0);
							if (len > 0) {
								if (D) Log.d(TAG, "[" + len + "] bulkTransfer_IN(" + Utility.toHexString(Utility.copyOfRange(buffer, 0, len)) + ", " + len + ")");
								mHandler.obtainMessage(2, len, -1, Utility.copyOfRange(buffer, 0, len)).sendToTarget();
							} else if (len < 0) {
								// A cancel (stop or new connect) also fails the read; only a thread
								// still current reports the loss.
								synchronized (UsbService.this) {
									if (mConnectedThread == this) {
										Log.e(TAG, "disconnected");
										connectionLost();
									}
								}
								bUsbThreadFlag = false;
							}
						} else {
							bUsbThreadFlag = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						bUsbThreadFlag = false;
					}
					try {
						// Pauses 5 ms between reads.
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Runs on the caller's thread and sends in chunks of 16384 bytes on API 17 and 64 bytes
		 * otherwise; e.g. 100 bytes go out as 64 then 36. The offset advances by the bytes
		 * actually sent, so a short transfer resends the rest.
		 */
		void write(byte[] buffer) {

			int mTimeOut = 200;
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
				int offset = 0;
				while (offset < buffer.length) {
					int length = buffer.length - offset;
					if (length > 16384) {
						length = 16384;
					} else {
						length = buffer.length - offset;
					}
					byte[] sbuf = Utility.copyOfRange(buffer, offset, offset + length);
					int reslength = mmDeviceConnection.bulkTransfer(mmEndpointOut, sbuf, length, mTimeOut);
					if (D) Log.d(TAG, "[" + reslength + "] bulkTransfer_OUT(" + mmEndpointOut + ", " + Utility.toHexString(sbuf) + ", " + length + ", 0)");
					if (reslength < 0) {
						if (D) Log.d(TAG, "Exception during write");
						connectionLost();
						break;
					} else {
						offset = offset + reslength;
					}
				}
				// Message 3 carries the whole buffer and is sent even when the loop stopped on a
				// failed transfer.
				mHandler.obtainMessage(3, -1, -1, buffer).sendToTarget();
			} else {

				int offset = 0;
				while (offset < buffer.length) {
					try {
						int length = buffer.length - offset;
						if (length > 64) {
							length = 64;
						} else {
							length = buffer.length - offset;
						}
						byte[] sbuf = Utility.copyOfRange(buffer, offset, offset + length);
						int reslength = mmDeviceConnection.bulkTransfer(mmEndpointOut, sbuf, length, 0);
						if (D) Log.d(TAG, "[" + reslength + "] bulkTransfer_OUT(" + mmEndpointOut + ", " + Utility.toHexString(sbuf) + ", " + reslength + ")");
						if (reslength < 0) {
							if (D) Log.d(TAG, "Exception during write");
							connectionLost();
							break;
						} else {
							offset = offset + reslength;
						}
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
				mHandler.obtainMessage(3, -1, -1, buffer).sendToTarget();

			}

		}

		@Override
		void cancel() {
			if (D) Log.d(TAG, "UsbService.ConnectThread.cancel()");
			if (mmDeviceConnection != null) {
				if (mmInterface != null) {
					mmDeviceConnection.releaseInterface(mmInterface);
					mmInterface = null;
				}
				mmDeviceConnection.close();
				mmDeviceConnection = null;
			}
		}

	}

}
