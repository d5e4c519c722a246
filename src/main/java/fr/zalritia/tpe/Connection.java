/*
 * Describes how the till reaches a terminal and checks whether it is reachable now. Each subclass
 * supplies a type, an address and its own check. toJSON stores the type and address, and fromJSON
 * rebuilds the matching subclass from them.
 */
package fr.zalritia.tpe;

import android.bluetooth.BluetoothDevice;

import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.Socket;

import fr.zalritia.tpe.utils.Utils;

/** Liaison entre la caisse et le terminal : sait dire si le terminal est joignable. */
public abstract class Connection {

    public enum Type {
        DIRECT, BLUETOOTH, USB, ETHERNET
    }

    public abstract Type getType();

    public abstract boolean isConnected();

    public abstract String getAddress();

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        Utils.JSONUtils.put(json, "connexion_type", getType().name());
        Utils.JSONUtils.put(json, "address", getAddress());
        return json;
    }

    public static Connection fromJSON(JSONObject json) {
        String type = Utils.JSONUtils.getString(json, "connexion_type");
        String address = Utils.JSONUtils.getString(json, "address");
        if (Type.BLUETOOTH.name().equals(type)) return new CheckConnectionBluetooth(address);
        if (Type.USB.name().equals(type)) return new CheckConnectionUSB(address, address);
        if (Type.ETHERNET.name().equals(type)) return new CheckConnectionEthernet(address);
        // A missing or unknown connexion_type falls back to a direct link.
        return new ConnectionDirect();
    }

    /** Terminal intégré à l'appareil : toujours joignable. */
    public static class ConnectionDirect extends Connection {
        @Override
        public Type getType() {
            return Type.DIRECT;
        }

        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public String getAddress() {
            return "";
        }
    }

    public static class CheckConnectionBluetooth extends Connection {
        private final String address;

        public CheckConnectionBluetooth(BluetoothDevice device) {
            this(device.getAddress());
        }

        public CheckConnectionBluetooth(String address) {
            // A null address is stored as an empty string, so getAddress never returns null and
            // the comparison in isConnected cannot fail on it.
            this.address = address == null ? "" : address;
        }

        @Override
        public Type getType() {
            return Type.BLUETOOTH;
        }

        @Override
        @SuppressWarnings("MissingPermission")
        public boolean isConnected() {
            // The terminal counts as reachable when Bluetooth is on and its address is among the
            // paired devices, compared ignoring case. No link is opened.
            if (!Utils.BluetoothUtils.isEnabled()) return false;
            for (BluetoothDevice d : Utils.BluetoothUtils.getPairedDevices()) {
                if (address.equalsIgnoreCase(d.getAddress())) return true;
            }
            return false;
        }

        @Override
        public String getAddress() {
            return address;
        }
    }

    public static class CheckConnectionUSB extends Connection {
        private final String name;
        private final String address;

        public CheckConnectionUSB(String name, String address) {
            this.name = name;
            this.address = address == null ? "" : address;
        }

        @Override
        public Type getType() {
            return Type.USB;
        }

        @Override
        public boolean isConnected() {
            // Reachable when the USB helper finds a device for this address.
            return Utils.USBUtils.getPairedDeviceByAddress(address) != null;
        }

        @Override
        public String getAddress() {
            return address;
        }

        public String getName() {
            return name;
        }
    }

    /** Terminal sur le réseau : joignable si une connexion TCP s'ouvre sur son adresse "ip[:port]". */
    public static class CheckConnectionEthernet extends Connection {
        public static final int DEFAULT_PORT = 8888;
        private final String address;

        public CheckConnectionEthernet(String address) {
            this.address = address == null ? "" : address;
        }

        @Override
        public Type getType() {
            return Type.ETHERNET;
        }

        @Override
        public boolean isConnected() {
            if (Utils.isBlank(address)) return false;
            String host = address;
            int port = DEFAULT_PORT;
            int idx = address.lastIndexOf(':');
            if (idx > 0 && address.indexOf(':') == idx) {
                host = address.substring(0, idx);
                port = Integer.parseInt(address.substring(idx + 1));
            }
            // Blocks the calling thread up to 1500 ms for the connect, and the socket is closed
            // right after. Any failure, including an unresolvable host, returns false.
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, port), 1500);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public String getAddress() {
            return address;
        }
    }
}
