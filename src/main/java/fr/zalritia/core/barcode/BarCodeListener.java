/*
 * Single-callback interface for receiving a barcode read.
 */
package fr.zalritia.core.barcode;

/**
 * Reçoit un code-barres lu (caméra, douchette) ; null quand la lecture est abandonnée.
 */
public interface BarCodeListener {
    void onBarCodeScanned(String barcode);
}
