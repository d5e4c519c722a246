// Stand-in for the Alnolix PCL native library, API v1 (JNA mapping of the "api*" functions), with
// its structures and callbacks. The native library itself is not shipped: loading it fails with
// UnsatisfiedLinkError, which the PCL layer handles.
package com.alnolix.fr.jc3api.pclapi;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public interface PclApiDll extends Library {

    interface BarcodeEventFunc extends Callback {
        void invoke(Pointer barCode, int nbBytes);
    }

    interface BarcodeEventExtFunc extends Callback {
        void invoke(Pointer barCode, int barCodeSize, Pointer udsi, int udsiSize);
    }

    interface BarcodeEventCloseFunc extends Callback {
        int invoke();
    }

    /** Terminal information. */
    class SPM_INFO_STRUCT extends Structure {
        public int productNumber_;
        public int serialNumber_;
        public byte[] version_ = new byte[32];

        public int getProductNumber() { return productNumber_; }
        public int getSerialNumber() { return serialNumber_; }

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("productNumber_", "serialNumber_", "version_");
        }
    }

    /** Callbacks the library may call (null = none). */
    class CALLBACKS_STRUCT extends Structure {
        public BarcodeEventFunc barcodeEventFunc_;
        public Callback signCapFunc_;
        public Callback printTextFunc_;
        public Callback printImageFunc_;
        public Callback feedPaperFunc_;
        public Callback cutPaperFunc_;
        public Callback startReceiptFunc_;
        public Callback endReceiptFunc_;
        public Callback addSignatureFunc_;
        public BarcodeEventCloseFunc barcodeEventCloseFunc_;
        public BarcodeEventExtFunc barcodeEventExtFunc_;

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("barcodeEventFunc_", "signCapFunc_", "printTextFunc_", "printImageFunc_", "feedPaperFunc_",
                    "cutPaperFunc_", "startReceiptFunc_", "endReceiptFunc_", "addSignatureFunc_", "barcodeEventCloseFunc_",
                    "barcodeEventExtFunc_");
        }
    }

    boolean apiIsDebugLogEnabled();
    void apiEnableDebugLog(boolean enable);
    boolean apiStartService();
    boolean apiPPPServerStatus(Pointer connected);
    int apiAddDynamicBridgeLocal(int port, int direction);
    int apiAddDynamicBridge(int port, int direction);
    boolean apiStopService();
    boolean apiGetSpmciVersion(Pointer version, long size);
    boolean apiGetComponentsInfo(String filePath);
    boolean apiDoUpdate(Pointer result);
    boolean apiGetBCRFirmwareVersion(Pointer version, long size);
    boolean apiGetBCRSettingsVersion(Pointer version, long size);
    boolean apiGetInfo(PclApiDll.SPM_INFO_STRUCT info);
    boolean apiSetBCRNonVolatileMode(int mode, Pointer result);
    boolean apiConfigureBarCodeReaderMode(int mode, Pointer result);
    boolean apiGoodScanBeep(int mode, Pointer result);
    boolean apiConfigureImagerMode(int mode, Pointer result);
    boolean apiLightingMode(int mode, Pointer result);
    boolean apiSetBeep(int frequency, int duration, Pointer result);
    boolean apiEnableTrigger(int enable, Pointer result);
    boolean apiDisableSymbologies(Pointer symbologies, int count, Pointer result);
    boolean apiEnableSymbologies(Pointer symbologies, int count, Pointer result);
    boolean apiSetBCRSettingsVersion(Pointer version, long size, Pointer result);
    boolean apiOpenBarcode(Pointer result);
    boolean apiOpenBarcodeWithInactivityTo(int timeoutMs, Pointer result);
    boolean apiRegisterCallbacks(PclApiDll.CALLBACKS_STRUCT callbacks);
    boolean apiRegisterBarcodeEventExtCallback(PclApiDll.BarcodeEventExtFunc callback);
    boolean apiCloseBarcode(Pointer result);
    boolean apiStartScan(Pointer result);
    boolean apiStopScan(Pointer result);
    int apiCodeUDSIToSymbology(Pointer udsi);
    Pointer apiSymbologyToText(int symbology);
}
