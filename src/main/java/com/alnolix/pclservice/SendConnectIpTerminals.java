/*
 * Broadcasts a UDP discovery packet while this device has a network and no PCL connection.
 * doInBackground loops until quit is called. On each pass where pclIsConnected is false and
 * NetworkUtils reports a connection, it has the native encoder build a connect request from this
 * device's IPv4 address, name, MAC address and SSL flag. It then sends the encoded bytes to the
 * broadcast address on port 65004 through a new socket and sleeps 500 ms. Other threads change the
 * loop's inputs through quit, setPclIsConnected and setBroadcastAdress, and the loop reads them on
 * each pass.
 */
package com.alnolix.pclservice;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Iterator;

/**
 * <p>This task is aimed to broadcast an encoded connect request on the network repeatedly while no PCL connection is established,
 * so that the Java client can be aware of the SmartPOS connection and discover this device</p>
 */

class SendConnectIpTerminals extends AsyncTask<Void, Void, Boolean>  {

    final static String TAG = "PCLSERVICELIB_2.12.01";

    String name;
    boolean isSSL=false;
    String macAddress;
    /**
     * Volatile so the running loop sees the values that quit and setPclIsConnected set from other
     * threads.
     */
    private volatile boolean exitTask = false;
    private volatile boolean pclIsConnected = false;
    InetAddress broadcastAdress;
	private static final int DISCOVER_SEND_PORT = 65004;
    /**
     * The loop takes the encoded length from buffSize[0] and treats a false return as a failed
     * encoding.
     */
    private native boolean encodeConnectRequestC(int myIp,
                                                 byte[] name, int name_length, // name length
                                                 byte[] macAddress, int macAddress_length, // macaddress length
                                                 int isSsl, // 1 if using ssl, else 0
                                                 byte[] buffEnd, int[] buffSize);

    Context context;
    public SendConnectIpTerminals(String name, String macaddress, Context context, boolean isSSL, InetAddress broadcast){
        this.name=name;
        this.macAddress=macaddress;
        this.context=context;
        this.isSSL=isSSL;
        this.broadcastAdress=broadcast;
    }

    public void quit() {
        exitTask = true;
    }

    public void setPclIsConnected(boolean pclIsConnected) {
        this.pclIsConnected = pclIsConnected;
    }

    public void setBroadcastAdress(InetAddress broadcastAdress) {
        this.broadcastAdress = broadcastAdress;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        final String TAG = "PCLSERVICELIB_2.12.01";
        DatagramSocket sock = null;
        byte null_terminator = 0x0;

        boolean result = false;

        while (!exitTask) {
            if (!pclIsConnected && NetworkUtils.isConnected(context))
            {
                try {
                    int []buffLength=new int[1];
                    // The encoder receives a 200-byte output array, and only the first
                    // buffLength[0] bytes of it are sent.
                    byte []candpBuff=new byte[200];
                    // The address is narrowed to int, which keeps its low 32 bits; the MAC always
                    // goes as a 6-byte array, and the SSL flag as 1 or 0.
                    result = encodeConnectRequestC((int) getIPAddress(),
                            name.getBytes(),
                            name.length(),
                            macStringToByteArray(macAddress),
                            macStringToByteArray(macAddress).length,
                            isSSL ? (byte)0x01 : null_terminator,
                            candpBuff,
                            buffLength);
                    PclService.PclLog.d(TAG, "encodeConnectRequest:name="+name+ " mac="+macAddress);

                    // A failed encode skips the send; like any other exception it is logged, and
                    // the loop tries again on its next pass.
                    if (result==false){
                        throw new Exception("Unable to encode TLV_Tree");
                    }
                    // A new socket is opened for each packet and closed in finally; broadcast must
                    // be enabled on it to send to a broadcast address.
                    sock= new DatagramSocket();
                    sock.setBroadcast(true);
                    sock.send(new DatagramPacket(candpBuff,
                            buffLength[0],
                            broadcastAdress,
                            DISCOVER_SEND_PORT));
                    // The 500 ms pause after each send holds the rate to about two packets per
                    // second while no PCL connection exists.
                    Thread.sleep(500);
                } catch (Exception ex) {
                    Log.e(this.getClass().getName(), "Exception", ex);
                } finally {
                    if (sock != null) {
                        sock.close();
                    }
                }
            }
        }
        // Returns the outcome of the last encode attempt, or false if none ran.
        return result;
    }


    /**
     * MAC address is like"XX:XX:XX:XX:XX:XX" where X is a hex char, method will parse
     * the hex string and return its byte array value
     */
    private static byte[] macStringToByteArray(String macaddress) {
        // Each colon-separated group is read as hex, so a group "ff" becomes byte 0xFF (-1); the
        // result is always six bytes, and fewer groups leave trailing zero bytes.
        String[] byte_str = macaddress.toLowerCase().split(":");
        int bytes_count = byte_str.length;
        byte[] bytes = new byte[6];
        for (int i = 0; i < bytes_count; i++) {
            Integer hex = Integer.parseInt(byte_str[i], 16);
            bytes[i] = hex.byteValue();
        }
        return bytes;
    }

    public long getIPAddress() {

        try {
            // The first non-loopback address without a colon is returned, which picks an IPv4
            // address over IPv6 ones, in the order the platform lists interfaces; with no such
            // address, or on any exception, the result is 0.
            for (Iterator<NetworkInterface> networkIterator = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator(); networkIterator.hasNext(); ) {

                NetworkInterface networkinterface = networkIterator.next();
                for (Iterator<InetAddress> inetIterator = Collections.list(networkinterface.getInetAddresses()).iterator(); inetIterator.hasNext(); ) {

                    InetAddress inetaddress = inetIterator.next();
                    if (!(inetaddress.isLoopbackAddress())) {
                        String myIP = inetaddress.getHostAddress();

                        if (myIP.indexOf(':') < 0) {
                            return ipToLong(myIP);
                        }
                    }
                }

            }

        } catch (Exception ex) {
            Log.d(this.getClass().getName(), "Error:" + ex);
            return 0;
        }
        return 0;
    }


    public long ipToLong(String ipAddress) {
        long result = 0;
        String[] ipAddressInArray = ipAddress.split("\\.");

        for (int i = 0; i < ipAddressInArray.length; i++) {
            int power = i;
            int ip = Integer.parseInt(ipAddressInArray[i]);
            // The product is a double truncated to long; for four parts of 0 to 255 the sum stays
            // below 2^32.
            result += (long) (ip * Math.pow(256, power));
        }

        return result;
    }
    private InetAddress getBroadcastAdress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        // Network bits come from the address and every host bit is set: ipAddress 0x0A01A8C0 with
        // netmask 0x00FFFFFF gives 0xFF01A8C0.
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            // Bytes are taken lowest first, so 0xFF01A8C0 becomes 192, 168, 1, 255.
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }
        try {
            return InetAddress.getByAddress(quads);
        } catch (UnknownHostException e) {
            Log.i(this.getClass().getName(), "Error" + e);
        }
        return null;
    }
}
