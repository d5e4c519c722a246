// Stand-in for the Teltato byte helpers: hex dump and array slice.
package teltato.printer.utility;

import java.util.Arrays;

public class Utility {
    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(String.format("%02X ", b));
        return sb.toString().trim();
    }

    public static byte[] copyOfRange(byte[] original, int from, int to) {
        return Arrays.copyOfRange(original, from, to);
    }
}
