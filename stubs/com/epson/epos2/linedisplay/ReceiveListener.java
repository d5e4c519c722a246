// Stand-in for the Epson ePOS2 line display listener: told when sent data was shown.
package com.epson.epos2.linedisplay;

public interface ReceiveListener {
    void onDispReceive(LineDisplay displayObj, int code);
}
