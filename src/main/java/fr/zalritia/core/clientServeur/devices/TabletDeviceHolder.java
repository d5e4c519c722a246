/*
 * Single shared holder of this tablet's identity in the master/pad link. init must run first: it
 * opens the preferences and builds the device, which the setters and master getters rely on. Each
 * setter updates the device object and persists the value, so the next init rebuilds the same
 * identity.
 */
package fr.zalritia.core.clientServeur.devices;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.internet.utils.NetworkUtils;

/**
 * La tablette courante dans la liaison maître / pads : identifiant, libellé, rôle (donné par le
 * maître qui l'enregistre, maître sinon), port d'écoute et, pour un pad, l'adresse du maître.
 * Gardés dans les préférences "tablet_device".
 */
public class TabletDeviceHolder {

    public static final int DEFAULT_PORT = 8745;
    private static final String PREFS = "tablet_device";

    private static TabletDeviceHolder INSTANCE;

    private SharedPreferences prefs;
    private TabletDevice device;

    public static synchronized TabletDeviceHolder getInstance() {
        // Lazy creation under the class lock, so concurrent first calls share one instance.
        if (INSTANCE == null) {
            INSTANCE = new TabletDeviceHolder();
        }
        return INSTANCE;
    }

    public void init(Context context, TabletDevice.DeviceType type) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        // The uuid is generated once, then reused on every later init.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        // The name defaults to the device model. The IP is read from the network on each init
        // rather than stored.
        device = new TabletDevice(uuid, prefs.getString("lib", Build.MODEL), type, NetworkUtils.getIpAdress(), prefs.getInt("port", DEFAULT_PORT));
    }

    public TabletDevice getDevice() {
        return device;
    }

    /** Rôle de cette tablette : celui que le maître lui a donné en l'enregistrant, maître sinon. */
    public TabletDevice.DeviceType getDeviceType() {
        // Reads the stored role directly, not the type passed to init or held by the device; an
        // unknown stored name makes valueOf throw.
        return TabletDevice.DeviceType.valueOf(CommonsCore.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString("type", TabletDevice.DeviceType.master.name()));
    }

    public void setDeviceType(TabletDevice.DeviceType type) {
        prefs.edit().putString("type", type.name()).apply();
        // A new TabletDevice replaces the old one, so its last exchange date and delay start over.
        device = new TabletDevice(device.getUuid(), device.getDeviceName(), type, device.getIp(), device.getPort());
    }

    public String getLib() {
        return device.getDeviceName();
    }

    public void setDeviceLib(String lib) {
        device.setDeviceName(lib);
        prefs.edit().putString("lib", lib).apply();
    }

    public void setPort(int port) {
        device.setPort(port);
        prefs.edit().putInt("port", port).apply();
    }

    /** Adresse du maître (côté pad). */
    public String getMasterIp() {
        // Until setMaster is called, a pad targets the loopback address and the default port.
        return prefs.getString("master_ip", "127.0.0.1");
    }

    public int getMasterPort() {
        return prefs.getInt("master_port", DEFAULT_PORT);
    }

    public void setMaster(String ip, int port) {
        prefs.edit().putString("master_ip", ip).putInt("master_port", port).apply();
    }
}
