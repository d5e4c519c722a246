/*
 * Answers two questions about the device network: which type of network is active, with -1 when
 * none is connected, and which IPv4 address the device has. isConnected is just the first answer
 * compared with -1.
 */
package fr.zalritia.core.internet.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** État du réseau et adresse IP locale. */
public class NetworkUtils {

    public static final int NOT_CONNECTED = -1;

    /** Type du réseau actif (ConnectivityManager.TYPE_*), ou -1 sans réseau. */
    @SuppressWarnings("deprecation")
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected also yields NOT_CONNECTED, and so does a
        // missing ConnectivityManager.
        return info != null && info.isConnected() ? info.getType() : NOT_CONNECTED;
    }

    public static boolean isConnected(Context context) {
        return getConnectivityStatus(context) != NOT_CONNECTED;
    }

    /** Première adresse IPv4 non locale de l'appareil ("" s'il n'y en a pas). */
    public static String getIpAdress() {
        try {
            // Interfaces and addresses are scanned in the order the system lists them, and the
            // first non-loopback IPv4 address wins, so IPv6 addresses are skipped. Any exception
            // ends the scan with an empty string.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
