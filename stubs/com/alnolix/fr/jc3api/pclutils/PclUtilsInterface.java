// Stand-in for the Alnolix PCL utilities layer: discovery and activation of terminal companions
// (Bluetooth, USB, RS232, IP) and the companion descriptions.
package com.alnolix.fr.jc3api.pclutils;

import com.alnolix.fr.jc3api.JC3ApiConstants;
import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiParams;

import org.apache.log4j.Logger;

public abstract class PclUtilsInterface implements JC3ApiConstants {

    public enum PclMediaTypes {
        UNKNOWN, BLUETOOTH, USB, RS232, IP
    }

    /** A companion: name, device id, activated or not. */
    public static class PclUtilsCompanion {
        protected final String deviceName_;
        protected final String deviceId_;
        protected final boolean activated_;

        public PclUtilsCompanion(String deviceName, String deviceId, boolean activated) {
            deviceName_ = deviceName;
            deviceId_ = deviceId;
            activated_ = activated;
        }

        public String getDeviceName() { return deviceName_; }
        public boolean isDeviceActivated() { return activated_; }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "[" + deviceName_ + ", " + deviceId_ + (activated_ ? ", activated" : "") + "]";
        }
    }

    public static class PclUtilsBtCompanion extends PclUtilsCompanion {
        public PclUtilsBtCompanion(String deviceName, String macAddress, boolean activated) {
            super(deviceName, macAddress, activated);
        }
        public String getDeviceAddress() { return deviceId_; }
    }

    public static class PclUtilsUsbCompanion extends PclUtilsCompanion {
        public PclUtilsUsbCompanion(String deviceName, String usbDeviceName, boolean activated) {
            super(deviceName, usbDeviceName, activated);
        }
        public String getUsbDeviceName() { return deviceId_; }
    }

    public static class PclUtilsRs232Companion extends PclUtilsCompanion {
        public PclUtilsRs232Companion(String deviceName, String devicePort, boolean activated) {
            super(deviceName, devicePort, activated);
        }
        public String getDevicePort() { return deviceId_; }
    }

    public static class PclUtilsIpCompanion extends PclUtilsCompanion {
        private final String mac_;
        private final boolean ssl_;

        public PclUtilsIpCompanion(String deviceName, String ipAddress, String macAddress, boolean ssl, boolean activated) {
            super(deviceName, ipAddress, activated);
            mac_ = macAddress;
            ssl_ = ssl;
        }
        public String getDeviceIpAddress() { return deviceId_; }
        public String getDeviceMacAddress() { return mac_; }
        public boolean isDeviceSsl() { return ssl_; }
    }

    protected JC3ApiInterface.JC3ApiCallbacks callbacks_;
    protected JC3ApiParams params_;
    protected Logger logger_;

    public PclUtilsInterface(JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams params, Logger logger) {
        callbacks_ = callbacks;
        params_ = params;
        logger_ = logger;
    }

    public abstract PclUtilsBtCompanion[] pclUtilsGetBtCompanions();
    public abstract boolean pclUtilsActivateBtCompanion(String macAddress);
    public abstract PclUtilsUsbCompanion[] pclUtilsGetUsbCompanions();
    public abstract boolean pclUtilsActivateUsbCompanion(String deviceName);
    public abstract PclUtilsRs232Companion[] pclUtilsGetRs232Companions();
    public abstract boolean pclUtilsActivateRs232Companion(String deviceName);
    public abstract PclUtilsIpCompanion[] pclUtilsGetIpCompanions();
    public abstract boolean pclUtilsActivateIpCompanion(PclUtilsIpCompanion ipCompanion);
    public abstract String pclUtilsIpCompanionToPclFormat(PclUtilsIpCompanion ipCompanion);
    public abstract PclUtilsIpCompanion pclUtilsIpCompanionFromPclFormat(String pclFormatStr);
    public abstract boolean pclUtilsGetActivatedCompanion(StringBuffer buffer, PclMediaTypes[] mediaType);
}
