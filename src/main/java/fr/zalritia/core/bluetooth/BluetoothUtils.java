/*
 * Static helpers over the default adapter list bonded devices, find one by address or name, or
 * build a device from a MAC address. The lookups go through getPairedDevices, which returns an
 * empty list instead of failing.
 */
package fr.zalritia.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Accès aux appareils Bluetooth appairés.
 */
public class BluetoothUtils {

    private static BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** Appareils appairés ; liste vide sans Bluetooth ou sans permission. */
    @SuppressWarnings("MissingPermission")
    public static List<BluetoothDevice> getPairedDevices() {
        List<BluetoothDevice> devices = new ArrayList<>();
        BluetoothAdapter adapter = getAdapter();
        // A device without Bluetooth has no default adapter, which gives an empty list.
        if (adapter == null) return devices;
        try {
            // A missing permission throws SecurityException, which is printed and leaves the list
            // empty.
            if (adapter.getBondedDevices() != null) devices.addAll(adapter.getBondedDevices());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return devices;
    }

    public static BluetoothDevice getPairedDeviceByAddress(String address) {
        if (address == null) return null;
        for (BluetoothDevice device : getPairedDevices()) {
            // The comparison ignores case, so upper- and lowercase MAC strings both match.
            if (address.equalsIgnoreCase(device.getAddress())) return device;
        }
        return null;
    }

    @SuppressWarnings("MissingPermission")
    public static BluetoothDevice getPairedDeviceByName(String name) {
        if (name == null) return null;
        for (BluetoothDevice device : getPairedDevices()) {
            try {
                // Names must match exactly, case included; a SecurityException while reading one
                // name skips that device.
                if (name.equals(device.getName())) return device;
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /** Appareil désigné par son adresse MAC, appairé ou non ; null sans Bluetooth ou adresse invalide. */
    public static BluetoothDevice createWithMacAddress(String mac) {
        BluetoothAdapter adapter = getAdapter();
        // checkBluetoothAddress rejects null and lowercase hex, so unlike the lookup above, this
        // needs an uppercase MAC.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) return null;
        return adapter.getRemoteDevice(mac);
    }
}
