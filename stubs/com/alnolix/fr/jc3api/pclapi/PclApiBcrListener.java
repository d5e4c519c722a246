// Stand-in for the Alnolix barcode reader listener (reader of an Ingenico terminal).
package com.alnolix.fr.jc3api.pclapi;

public interface PclApiBcrListener {
    void onBarCodeReceived(byte[] barCode, int symbology, String symbologyLabel);

    void onBarCodeClosed();
}
