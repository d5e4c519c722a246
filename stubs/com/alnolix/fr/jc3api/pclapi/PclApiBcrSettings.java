// Stand-in for the Alnolix barcode reader settings: reader / imager / lighting modes, beeps,
// trigger, enabled symbologies, and the CRC that tells whether a terminal already has them.
package com.alnolix.fr.jc3api.pclapi;

import java.util.Arrays;

public class PclApiBcrSettings {

    public enum ScanMode {
        SINGLE_SCAN(0), MULTIPLE_SCAN(1);
        private final int value;
        ScanMode(int v) { value = v; }
        public int getValue() { return value; }
        public String getLabel() { return name().toLowerCase().replace('_', ' '); }
    }

    public enum GoodScanBeep {
        DISABLED(0), ENABLED(1);
        private final int value;
        GoodScanBeep(int v) { value = v; }
        public int getValue() { return value; }
        public String getLabel() { return name().toLowerCase().replace('_', ' '); }
    }

    public enum ImagerMode {
        MODE_1D(0), MODE_1D_2D(1), MODE_1D_2D_BRIGHT(2), MODE_1D_2D_REFLECTIVE(3);
        private final int value;
        ImagerMode(int v) { value = v; }
        public int getValue() { return value; }
        public String getLabel() { return name().toLowerCase().replace('_', ' '); }
    }

    public enum LightingMode {
        ILLUMINATION_LED_PRIORITY(0), APERTURE_PRIORITY(1);
        private final int value;
        LightingMode(int v) { value = v; }
        public int getValue() { return value; }
        public String getLabel() { return name().toLowerCase().replace('_', ' '); }
    }

    public enum Symbologies {
        SYMBOLOGY_UNKNOWN(-1, "Unknown"),
        SYMBOLOGY_ALL_SYMBOLOGIES(0, "All symbologies"),
        SYMBOLOGY_EAN13(1, "EAN-13"),
        SYMBOLOGY_EAN8(2, "EAN-8"),
        SYMBOLOGY_UPCA(3, "UPC-A"),
        SYMBOLOGY_UPCE(4, "UPC-E"),
        SYMBOLOGY_CODE39(5, "Code 39"),
        SYMBOLOGY_CODE128(6, "Code 128"),
        SYMBOLOGY_INTERLEAVED_2OF5(7, "Interleaved 2 of 5"),
        SYMBOLOGY_PDF417(8, "PDF417"),
        SYMBOLOGY_DATAMATRIX(9, "DataMatrix"),
        SYMBOLOGY_QRCODE(10, "QR Code"),
        SYMBOLOGY_AZTEC(11, "Aztec");

        private final int value;
        private final String label;

        Symbologies(int v, String l) { value = v; label = l; }
        public int getValue() { return value; }
        public String getLabel() { return label; }

        public static Symbologies findSymbology(int v) {
            for (Symbologies s : values()) if (s.value == v) return s;
            return null;
        }
    }

    private ScanMode scanMode;
    private GoodScanBeep goodScanBeep;
    private ImagerMode imagerMode;
    private LightingMode lightingMode;
    private int beepFrequency = -1;
    private int beepDuration = -1;
    private boolean enableTrigger = true;
    private Symbologies[] symbologies;

    public ScanMode getScanMode() { return scanMode; }
    public void setScanMode(ScanMode v) { scanMode = v; }
    public GoodScanBeep getGoodScanBeep() { return goodScanBeep; }
    public void setGoodScanBeep(GoodScanBeep v) { goodScanBeep = v; }
    public ImagerMode getImagerMode() { return imagerMode; }
    public void setImagerMode(ImagerMode v) { imagerMode = v; }
    public LightingMode getLightingMode() { return lightingMode; }
    public void setLightingMode(LightingMode v) { lightingMode = v; }
    public int getBeepFrequency() { return beepFrequency; }
    public int getBeepDuration() { return beepDuration; }
    public void setBeep(int frequency, int duration) { beepFrequency = frequency; beepDuration = duration; }
    public boolean isEnableTrigger() { return enableTrigger; }
    public void setEnableTrigger(boolean v) { enableTrigger = v; }
    public Symbologies[] getSymbologies() { return symbologies; }
    public void setSymbologies(Symbologies... v) { symbologies = v; }

    /** CRC-16 (CCITT) of these settings followed by the terminal serial number. */
    public int getCRC16SettingsSN(String serialNumber) {
        byte[] data = (toString() + "|" + serialNumber).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) : (crc << 1);
                crc &= 0xFFFF;
            }
        }
        return crc;
    }

    @Override
    public String toString() {
        return "BCR[scan=" + scanMode + ", goodScanBeep=" + goodScanBeep + ", imager=" + imagerMode + ", lighting="
                + lightingMode + ", beep=" + beepFrequency + "/" + beepDuration + ", trigger=" + enableTrigger
                + ", symbologies=" + Arrays.toString(symbologies) + "]";
    }
}
