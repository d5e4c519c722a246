// Stand-in for the Alnolix C3 API constants: charset, path and line separators, framing bytes and
// the allowed values of the enumerated parameters.
package com.alnolix.fr.jc3api;

import java.io.File;

public interface JC3ApiConstants {
    String CHARSET_JC3API = "ISO-8859-1";
    String FS = File.separator;
    String LS = System.getProperty("line.separator", "\n");
    String CWD = System.getProperty("user.dir", ".");

    byte ENQ = 0x05;
    byte ACK = 0x06;
    byte NAK = 0x15;
    byte EOT = 0x04;

    String[] C3PARAM_LOG4J_LEVEL_VALUES = {"OFF", "FATAL", "ERROR", "WARN", "INFO", "DEBUG", "TRACE", "ALL"};
    String[] C3PARAM_C3_TYPE_VALUES = {"c3driver", "c3net", "c3i-uk", "concert", "pclpayment"};
    String[] C3PARAM_PCLMEDIA_TYPE_VALUES = {"USB", "RS", "BT", "IP"};
    String[] C3PARAM_C3NET_POLLKEY_METHOD_VALUES = {"rxloop", "thread"};
    String[] C3PARAM_C3NET_RS232_BLOCKSIZE_VALUES = {"64", "128", "256", "512", "1024"};
    String[] C3PARAM_PCLCONNECT_METHOD_VALUES = {"companion", "ip", "none"};
    String[] C3PARAM_CONCERT_PROTOCOL_VALUES = {"P5", "P6", "PE"};
    String[] C3PARAM_C3TPV_FROM_VALUES = {"fromc3cmde", "fromfile"};
}
