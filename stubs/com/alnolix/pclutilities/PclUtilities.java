// Stand-in for the PCL utilities: keeps the activated companion (Bluetooth address, USB companion
// or IP terminal) in the app's "paired_device.txt", lists the USB devices as companions and the IP
// terminals heard on the discovery port. A terminal answers discovery with "NAME;AA:BB:CC:DD:EE:FF".
package com.alnolix.pclutilities;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Objects;

public class PclUtilities {

    /** An ordered collection without duplicates, usable both as a List and as a Set. */
    public static class ListSet<E> extends ArrayList<E> implements Set<E> {
        @Override
        public boolean add(E e) {
            return !contains(e) && super.add(e);
        }

        @Override
        public java.util.Spliterator<E> spliterator() {
            return super.spliterator();
        }
    }

    public static final int DISCOVERY_PORT = 65003;

    private final Context context;
    private final File pairedFile;
    private boolean logCat;

    public PclUtilities(Context context, String packageName, String fileName) {
        this.context = context;
        this.pairedFile = new File(context.getFilesDir(), fileName);
    }

    public void setLogCat(boolean logCat) {
        this.logCat = logCat;
    }

    private int save(String companion) {
        try {
            Files.write(pairedFile.toPath(), companion.getBytes(StandardCharsets.UTF_8));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public String getActivatedCompanion() {
        try {
            return pairedFile.exists() ? new String(Files.readAllBytes(pairedFile.toPath()), StandardCharsets.UTF_8).trim() : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Bluetooth companion, by address; 0 when activated. */
    public int ActivateCompanion(String address) {
        return address == null || address.isEmpty() ? -1 : save(address);
    }

    public int activateIpTerminal(IpTerminal terminal) {
        return save(terminal.getName() + "|" + terminal.getIp());
    }

    public int activateUsbCompanion(String name) {
        return name == null ? -1 : save(name);
    }

    public ListSet<UsbCompanion> getUsbCompanions() {
        ListSet<UsbCompanion> list = new ListSet<>();
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager != null) {
            for (UsbDevice d : manager.getDeviceList().values()) {
                list.add(new UsbCompanion(d));
            }
        }
        return list;
    }

    public UsbCompanion getUsbCompanion(UsbDevice device) {
        return device == null ? null : new UsbCompanion(device);
    }

    /** IP terminals that answer on the discovery port within 3 s. */
    public ListSet<IpTerminal> getIPTerminals() {
        ListSet<IpTerminal> list = new ListSet<>();
        try (DatagramSocket socket = new DatagramSocket(DISCOVERY_PORT)) {
            socket.setSoTimeout(3000);
            byte[] buf = new byte[512];
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                byte[] name = new byte[128];
                byte[] mac = new byte[6];
                if (decodeBroadcastNetworkResponse(p.getData(), p.getLength(), name, 128, mac, 6)) {
                    StringBuilder m = new StringBuilder();
                    for (byte b : mac) m.append(String.format("%02X:", b));
                    IpTerminal t = new IpTerminal(new String(name, StandardCharsets.UTF_8).trim(), m.substring(0, m.length() - 1),
                            p.getAddress().getHostAddress(), 0);
                    if (!list.contains(t)) list.add(t);
                }
            }
        } catch (IOException timeout) {
            return list;
        }
    }

    private boolean decodeBroadcastNetworkResponse(byte[] data, int length, byte[] name, int nameSize, byte[] mac, int macSize) {
        String s = new String(data, 0, length, StandardCharsets.UTF_8).trim();
        String[] parts = s.split(";");
        if (parts.length != 2) {
            return false;
        }
        byte[] n = parts[0].getBytes(StandardCharsets.UTF_8);
        System.arraycopy(n, 0, name, 0, Math.min(n.length, nameSize));
        String[] hex = parts[1].split(":");
        if (hex.length != macSize) {
            return false;
        }
        for (int i = 0; i < macSize; i++) {
            mac[i] = (byte) Integer.parseInt(hex[i], 16);
        }
        return true;
    }

    public class IpTerminal {
        private final String name;
        private final String mac;
        private final String ip;
        private final int ssl;

        public IpTerminal(String name, String mac, String ip, int ssl) {
            this.name = name;
            this.mac = mac;
            this.ip = ip;
            this.ssl = ssl;
        }

        public String getName() {
            return name;
        }

        public String getMac() {
            return mac;
        }

        public String getIp() {
            return ip;
        }

        public int getSsl() {
            return ssl;
        }

        public boolean isActivated() {
            return (name + "|" + ip).equals(getActivatedCompanion());
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof IpTerminal && Objects.equals(((IpTerminal) o).mac, mac) && Objects.equals(((IpTerminal) o).ip, ip);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mac, ip);
        }
    }

    public class UsbCompanion {
        private final UsbDevice device;
        private UsbDeviceConnection connection;

        UsbCompanion(UsbDevice device) {
            this.device = device;
        }

        public String getName() {
            return device.getDeviceName();
        }

        public UsbDevice getUsbDevice() {
            return device;
        }

        public boolean activate() {
            return activateUsbCompanion(getName()) == 0;
        }

        public boolean isActivated() {
            return getName().equals(getActivatedCompanion());
        }

        public UsbDeviceConnection openDevice() {
            UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            connection = manager == null ? null : manager.openDevice(device);
            return connection;
        }

        public UsbSerialPort getUsbSerialPort() {
            return new UsbSerialPort(device);
        }

        public void closeDevice() {
            if (connection != null) {
                connection.close();
                connection = null;
            }
        }
    }

    /** Bluetooth devices paired with the phone, as companions. */
    public Set<BluetoothCompanion> GetPairedCompanions() {
        Set<BluetoothCompanion> set = new LinkedHashSet<>();
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.getBondedDevices() != null) {
            for (android.bluetooth.BluetoothDevice d : adapter.getBondedDevices()) {
                set.add(new BluetoothCompanion(d));
            }
        }
        return set;
    }

    /** USB devices plugged in. */
    public Set<UsbDevice> getUsbDevices() {
        Set<UsbDevice> set = new LinkedHashSet<>();
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager != null) {
            set.addAll(manager.getDeviceList().values());
        }
        return set;
    }

    /** Ingenico's USB vendor id is 0x0B00. */
    public static boolean isIngenicoUsbDevice(UsbDevice device) {
        return device != null && device.getVendorId() == 0x0B00;
    }

    /** Serial devices of the system (/dev/ttyACM*, /dev/ttyUSB*). */
    public Set<String> getSerialPortDevices() {
        Set<String> set = new LinkedHashSet<>();
        File[] files = new File("/dev").listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith("ttyACM") || f.getName().startsWith("ttyUSB")) set.add(f.getAbsolutePath());
            }
        }
        return set;
    }

    public SerialPortCompanion getSerialPortCompanion(String deviceName) {
        return deviceName == null ? null : new SerialPortCompanion(deviceName);
    }

    public int activateSerialPortCompanion(String port, String deviceName) {
        return port == null ? -1 : save(port);
    }

    public class BluetoothCompanion {
        private final android.bluetooth.BluetoothDevice device;

        BluetoothCompanion(android.bluetooth.BluetoothDevice device) {
            this.device = device;
        }

        public android.bluetooth.BluetoothDevice getBluetoothDevice() {
            return device;
        }

        public boolean isActivated() {
            return device.getAddress() != null && device.getAddress().equals(getActivatedCompanion());
        }
    }

    /** An opened serial device. */
    public static class SerialPortDevice {
        private final String port;

        SerialPortDevice(String port) {
            this.port = port;
        }

        public String getPort() {
            return port;
        }

        public void close() {
        }
    }

    public class SerialPortCompanion {
        private final String port;
        private final SerialPortDevice device;

        SerialPortCompanion(String port) {
            this.port = port;
            this.device = new SerialPortDevice(port);
        }

        public String getName() {
            return new File(port).getName();
        }

        public boolean isActivated() {
            return port.equals(getActivatedCompanion());
        }

        public SerialPortDevice getSerialPortDevice() {
            return device;
        }
    }
}
