/*
 * Network helpers for the master/pad link; getWifiName reads the current network name.
 */
package fr.zalritia.core.clientServeur;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/** Outils réseau de la liaison maître / pads. */
public class ClientServeurUtils {

    /** Nom du réseau wifi courant ("" sans wifi). */
    @SuppressWarnings("deprecation")
    public static String getWifiName(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        // Android reports a UTF-8 SSID wrapped in double quotes, so the quotes are stripped. A
        // missing manager or connection gives an empty string.
        String ssid = info == null || info.getSSID() == null ? "" : info.getSSID();
        return ssid.replace("\"", "");
    }
}
