// Stand-in for the Alnolix logging helpers: hexadecimal renderings of bytes for the logs.
package com.alnolix.de.jlog;

public class LogUtil {

    public static String getByteToHexStr(byte b) {
        return String.format("%02X", b);
    }

    public static String getBinaryToHexStr(byte[] buf, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length && i < buf.length; i++) {
            sb.append(String.format("%02X", buf[i]));
        }
        return sb.toString();
    }

    public static String getBinaryToHexStr(byte[] buf) {
        return getBinaryToHexStr(buf, 0, buf.length);
    }

    /** Hex dump, 16 bytes a line, with the printable characters. */
    public static String getBinaryToHexDump(byte[] buf, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int line = offset; line < offset + length; line += 16) {
            StringBuilder ascii = new StringBuilder();
            sb.append(String.format("%04X  ", line - offset));
            for (int i = line; i < line + 16; i++) {
                if (i < offset + length && i < buf.length) {
                    sb.append(String.format("%02X ", buf[i]));
                    ascii.append(buf[i] >= 32 && buf[i] < 127 ? (char) buf[i] : '.');
                } else {
                    sb.append("   ");
                }
            }
            sb.append(' ').append(ascii).append('\n');
        }
        return sb.toString();
    }

    public static String getBinaryToHexDump(byte[] buf) {
        return getBinaryToHexDump(buf, 0, buf.length);
    }
}
