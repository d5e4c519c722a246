// Stand-in for the Alnolix PCL native library, API v2 (JNA mapping), with the transaction
// structures. The native library itself is not shipped.
package com.alnolix.fr.jc3api.pclapi;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

public interface PclApiDllV2 extends Library {

    /** Transaction request: fixed-size ISO-8859-1 fields. */
    class TRANSACTION_IN_STRUCT extends Structure {
        public byte[] terminalNumber = new byte[3];
        public byte[] operation = new byte[2];
        public byte[] amount = new byte[9];
        public byte[] authorizationType = new byte[2];
        public byte[] currencyCode = new byte[4];
        public byte[] ctrlCheque = new byte[2];
        public byte[] userData1 = new byte[11];

        public static class ByReference extends TRANSACTION_IN_STRUCT implements Structure.ByReference {
        }

        private static void put(byte[] dst, String value) throws UnsupportedEncodingException {
            Arrays.fill(dst, (byte) 0);
            if (value == null) return;
            byte[] b = value.getBytes("ISO-8859-1");
            System.arraycopy(b, 0, dst, 0, Math.min(b.length, dst.length - 1));
        }

        public void class2Struct(PclApiTransactionIn in) throws UnsupportedEncodingException {
            put(terminalNumber, in.getTerminalNumber());
            put(operation, in.getOperation());
            put(amount, in.getAmount());
            put(authorizationType, in.getAuthorizationType());
            put(currencyCode, in.getCurrencyCode());
            put(ctrlCheque, in.getCtrlCheque());
            put(userData1, in.getUserData1());
        }

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("terminalNumber", "operation", "amount", "authorizationType", "currencyCode", "ctrlCheque", "userData1");
        }
    }

    /** Transaction response. */
    class TRANSACTION_OUT_STRUCT extends Structure {
        public byte[] terminalNumber = new byte[3];
        public byte[] c3Error = new byte[5];
        public byte[] amount = new byte[9];
        public byte[] currencyCode = new byte[4];
        public byte[] userData1 = new byte[11];
        public byte[] privateData = new byte[11];

        private static String get(byte[] src) {
            int n = 0;
            while (n < src.length && src[n] != 0) n++;
            return new String(src, 0, n, java.nio.charset.StandardCharsets.ISO_8859_1);
        }

        public void struct2Class(PclApiTransactionOut out) {
            out.setTerminalNumber(get(terminalNumber));
            out.setC3Error(get(c3Error));
            out.setAmount(get(amount));
            out.setCurrencyCode(get(currencyCode));
            out.setUserData1(get(userData1));
            out.setPrivateData(get(privateData));
        }

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("terminalNumber", "c3Error", "amount", "currencyCode", "userData1", "privateData");
        }
    }

    boolean isDebugLogEnabled();
    void enableDebugLog(boolean enable);
    boolean startPclService();
    boolean serverStatus(Pointer connected);
    int addDynamicBridgeLocal(int port, int direction);
    int addDynamicBridge(int port, int direction);
    boolean stopPclService();
    boolean getSPMCIVersion(Pointer version, long size);
    boolean getTerminalComponents(String filePath);
    boolean doUpdate(Pointer result);
    boolean bcrGetFirmwareVersion(Pointer version, long size);
    boolean bcrGetSettingsVersion(Pointer version, long size);
    boolean getTerminalInfo(PclApiDll.SPM_INFO_STRUCT info);
    boolean bcrSetNonVolatileMode(int mode, Pointer result);
    boolean bcrSetReaderMode(int mode, Pointer result);
    boolean bcrSetGoodScanBeep(int mode, Pointer result);
    boolean bcrSetImagerMode(int mode, Pointer result);
    boolean bcrSetLightingMode(int mode, Pointer result);
    boolean bcrSetBeep(int frequency, int duration, Pointer result);
    boolean bcrEnableTrigger(int enable, Pointer result);
    boolean bcrDisableSymbologies(Pointer symbologies, int count, Pointer result);
    boolean bcrEnableSymbologies(Pointer symbologies, int count, Pointer result);
    boolean bcrSetSettingsVersion(Pointer version, long size, Pointer result);
    boolean openBarcode(Pointer result);
    boolean openBarcodeWithInactivityTo(int timeoutMs, Pointer result);
    boolean registerCallbacks(PclApiDll.CALLBACKS_STRUCT callbacks);
    boolean registerBarcodeEventExtCallback(PclApiDll.BarcodeEventExtFunc callback);
    boolean closeBarcode(Pointer result);
    boolean bcrStartScan(Pointer result);
    boolean bcrStopScan(Pointer result);
    int bcrCodeUDSIToSymbology(Pointer udsi);
    Pointer bcrSymbologyToText(int symbology);
    boolean getBatteryLevel(Pointer level);
    boolean doTransactionStruct(TRANSACTION_IN_STRUCT.ByReference in, TRANSACTION_OUT_STRUCT out);
}
