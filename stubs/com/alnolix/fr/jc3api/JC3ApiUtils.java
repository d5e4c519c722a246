// Stand-in for the Alnolix C3 API helpers: value checks (numbers, IP, MAC, COM port), platform
// names, byte/string and network-order conversions, card-data masking and external processes.
package com.alnolix.fr.jc3api;

import org.apache.log4j.Logger;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Arrays;

public class JC3ApiUtils implements JC3ApiConstants {

    public static boolean isN(String value) {
        return value != null && !value.isEmpty() && value.chars().allMatch(Character::isDigit);
    }

    public static boolean isIP(String value) {
        if (value == null) return false;
        String[] parts = value.split("\\.");
        if (parts.length != 4) return false;
        for (String p : parts) {
            if (!isN(p) || p.length() > 3 || Integer.parseInt(p) > 255) return false;
        }
        return true;
    }

    public static boolean isMAC(String value) {
        return value != null && value.matches("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}");
    }

    public static boolean isCOMPort(String value) {
        return value != null && (value.matches("(?i)COM[0-9]+") || value.startsWith("/dev/"));
    }

    public static boolean isLocalHost(String host) {
        return "localhost".equalsIgnoreCase(host) || "127.0.0.1".equals(host);
    }

    public static String getOsName() {
        return isOsWindows() ? "windows" : isOsMac() ? "mac" : "linux";
    }

    public static boolean isOsWindows() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }

    public static boolean isOsMac() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    }

    public static boolean isOsLinux() {
        return !isOsWindows() && !isOsMac();
    }

    public static boolean isJre32Bits() {
        return "32".equals(System.getProperty("sun.arch.data.model"));
    }

    public static long GetTick() {
        return System.nanoTime() / 1_000_000L;
    }

    public static String bytes2String(byte[] bytes) {
        return new String(bytes, Charset.forName(CHARSET_JC3API));
    }

    public static String trimRight(String s) {
        return s == null ? null : s.replaceAll("\\s+$", "");
    }

    /** Big-endian 16-bit value into buf[0..1]. */
    public static void htons(int value, byte[] buf) {
        buf[0] = (byte) (value >> 8);
        buf[1] = (byte) value;
    }

    /** Appends the big-endian 16-bit value to the buffer. */
    public static void htons(int value, com.alnolix.de.jutils.ByteBuffer buf) {
        buf.append((value >> 8) & 0xFF);
        buf.append(value & 0xFF);
    }

    public static int ntohs(com.alnolix.de.jutils.ByteBuffer buf, int offset) {
        return ((buf.getByte(offset) & 0xFF) << 8) | (buf.getByte(offset + 1) & 0xFF);
    }

    public static int ntohs(byte[] buf, int offset) {
        return ((buf[offset] & 0xFF) << 8) | (buf[offset + 1] & 0xFF);
    }

    /** Masks card numbers (runs of 13 to 19 digits) but their last four digits. */
    public static String pciMaskString(String s) {
        if (s == null) return null;
        StringBuilder sb = new StringBuilder(s);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[0-9]{13,19}").matcher(s);
        while (m.find()) {
            for (int i = m.start(); i < m.end() - 4; i++) sb.setCharAt(i, '*');
        }
        return sb.toString();
    }

    /** Copy of the buffer with the given {offset, length} areas replaced by '*' (areas read from index {@code from}). */
    public static byte[] pciMaskBuffer(byte[] buf, int[][] areas, int from) {
        byte[] copy = Arrays.copyOf(buf, buf.length);
        for (int i = from - 1; areas != null && i < areas.length; i++) {
            for (int j = areas[i][0]; j < areas[i][0] + areas[i][1] && j < copy.length; j++) copy[j] = '*';
        }
        return copy;
    }

    /** Starts a process (working dir and extra environment optional) and returns it. */
    public static Process startProcess(Logger logger, String command, String[] cmdLine, String dir,
                                       java.util.Map<String, String> env) throws java.io.IOException {
        ProcessBuilder pb = new ProcessBuilder(cmdLine);
        if (dir != null) pb.directory(new File(dir));
        if (env != null) pb.environment().putAll(env);
        if (logger != null) logger.debug("Starting " + command + " : " + Arrays.toString(cmdLine));
        return pb.start();
    }

    /** An area of a buffer: index and length. */
    public static class IndexLength {
        public final int index;
        public final int length;
        public IndexLength(int index, int length) { this.index = index; this.length = length; }
        public int getIndex() { return index; }
        public int getLength() { return length; }
    }

    /** Sensitive areas of a C3 response (PAN, ISO2 track, expiry date). */
    public static final IndexLength[] C3RSPN_HIDE_AREAS = {
        new IndexLength(39, 19), new IndexLength(77, 38), new IndexLength(158, 4)
    };

    /** Sensitive areas of a C3 command (PAN / track areas). */
    public static final IndexLength[] C3CMDE_HIDE_AREAS = {
        new IndexLength(60, 38)
    };

    public static byte[] pciMaskBuffer(byte[] buf, java.util.List<IndexLength> areas, int from) {
        byte[] copy = Arrays.copyOf(buf, buf.length);
        if (areas == null) return copy;
        for (IndexLength a : areas) {
            for (int j = a.index - (from - 1); j < a.index - (from - 1) + a.length && j < copy.length; j++) {
                if (j >= 0) copy[j] = '*';
            }
        }
        return copy;
    }

    public static byte[] pciMaskC3Rspn(JC3ApiC3Rspn rspn) {
        return pciMaskBuffer(rspn.getBuffer(), Arrays.asList(C3RSPN_HIDE_AREAS), 1);
    }

    public static byte[] pciMaskC3Cmde(JC3ApiC3Cmde cmde) {
        return pciMaskBuffer(cmde.getBuffer(), Arrays.asList(C3CMDE_HIDE_AREAS), 1);
    }

    public static byte[] string2Bytes(String s) throws java.io.UnsupportedEncodingException {
        return s == null ? new byte[0] : s.getBytes(CHARSET_JC3API);
    }

    /** Shows a message on the till (through the display callback) when one is set. */
    public static void displayInfoOnPos(JC3ApiInterface.JC3ApiCallbacks callbacks, String message, boolean isError) {
        if (callbacks != null && message != null && message.length() > 0) {
            callbacks.display(message, isError ? 1 : 0);
        }
    }

    public static boolean isCallbacksExtended(JC3ApiInterface.JC3ApiCallbacks callbacks) {
        return callbacks instanceof JC3ApiInterface.JC3ApiCallbacksExt;
    }

    /**
     * Calls the extended callback method of that name whose parameters fit the arguments; null when
     * the callbacks have no such method or it failed.
     */
    public static Object invokeCallbacksExtended(JC3ApiInterface.JC3ApiCallbacksExt callbacks, String methodName,
                                                 Object[] args, Logger logger) {
        if (callbacks == null || methodName == null) return null;
        Object[] a = args == null ? new Object[0] : args;
        for (java.lang.reflect.Method m : callbacks.getClass().getMethods()) {
            if (!m.getName().equals(methodName) || m.getParameterTypes().length != a.length) continue;
            try {
                return m.invoke(callbacks, a);
            } catch (IllegalArgumentException e) {
                // other overload
            } catch (Exception e) {
                if (logger != null) logger.warn("Extended callback " + methodName + " failed : " + e);
                return null;
            }
        }
        if (logger != null) logger.debug("Extended callback " + methodName + " not implemented");
        return null;
    }

    /** Decodes image data (base64 when so compressed); null on bad data. */
    public static byte[] decompressData(byte[] data, C3CompressionModes mode, Logger logger) {
        if (data == null) return null;
        if (mode == null || mode == C3CompressionModes.C3_COMPRESSIONMODE_NONE) return data;
        try {
            return java.util.Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            if (logger != null) logger.warn("Bad image data : " + e.getMessage());
            return null;
        }
    }

    /**
     * Reads the image description of a POS display message such as
     * {@code <image type="png" encoding="base64" symbology="qrcode"/>}; false when it is none.
     */
    public static boolean parseImageInfosFromXmlPosDisplay(String display, C3ImageTypes[] imageType,
                                                           C3CompressionModes[] encoding, C3BarcodeSymbologies[] symbology,
                                                           Logger logger) {
        if (display == null || !display.contains("<image")) return false;
        String type = attr(display, "type");
        imageType[0] = null;
        for (C3ImageTypes t : C3ImageTypes.values()) {
            if (t.getType().equalsIgnoreCase(type)) imageType[0] = t;
        }
        encoding[0] = "base64".equalsIgnoreCase(attr(display, "encoding"))
                ? C3CompressionModes.C3_COMPRESSIONMODE_BASE64 : C3CompressionModes.C3_COMPRESSIONMODE_NONE;
        symbology[0] = C3BarcodeSymbologies.C3_BARCODESYMBOLOGY_UNKNOWN;
        String sym = attr(display, "symbology");
        for (C3BarcodeSymbologies b : C3BarcodeSymbologies.values()) {
            if (b.name().toLowerCase().endsWith(String.valueOf(sym).toLowerCase())) symbology[0] = b;
        }
        if (imageType[0] == null && logger != null) logger.warn("Unknown image type `" + type + "'");
        return imageType[0] != null;
    }

    private static String attr(String xml, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(name + "\\s*=\\s*\"([^\"]*)\"").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    /** The PCL layer: none outside Android (the native PCL library is not shipped). */
    public static com.alnolix.fr.jc3api.pclapi.PclApiInterface getPclApiInterface(JC3ApiInterface.JC3ApiCallbacks callbacks,
                                                                                JC3ApiParams params, Logger logger) {
        if (logger != null) logger.warn("PCL native library not available on " + getOsName());
        return null;
    }

    public static com.alnolix.fr.jc3api.pclutils.PclUtilsInterface getPclUtilsInterface(JC3ApiInterface.JC3ApiCallbacks callbacks,
                                                                                      JC3ApiParams params, Logger logger) {
        if (logger != null) logger.warn("PCL utilities not available on " + getOsName());
        return null;
    }

    public static com.alnolix.fr.jc3api.c3net.C3NetInterface getC3NetInterface(JC3ApiInterface.JC3ApiCallbacks callbacks,
                                                                             JC3ApiParams params, Logger logger) {
        return new com.alnolix.fr.jc3api.c3net.C3NetInterfaceExe(callbacks, params, logger);
    }

    public static String formatN4(int value) {
        return String.format("%04d", value);
    }

    public static String formatN12l(long value) {
        return String.format("%012d", value);
    }

    /** Not null and not only spaces / zeros-free blank. */
    public static boolean c3FieldNotEmpty(String value) {
        return value != null && value.trim().length() > 0;
    }

    /**
     * Offline transactions counts from userData2: comma or space separated numbers
     * (sent, remaining, failed), null when unparsable.
     */
    public static int[] parseSendOfflineTransactionsResponse(String userData2) {
        return parseInts(userData2, 3);
    }

    /** Peripheral statuses from userData2, one digit per peripheral; null when unparsable. */
    public static int[] parsePeripheralsStatusResponseInt(String userData2) {
        if (userData2 == null) return null;
        String s = userData2.trim();
        if (s.isEmpty() || !s.matches("[0-9]+")) return null;
        int[] res = new int[s.length()];
        for (int i = 0; i < s.length(); i++) res[i] = s.charAt(i) - '0';
        return res;
    }

    private static int[] parseInts(String s, int n) {
        if (s == null) return null;
        String[] parts = s.trim().split("[,;\\s]+");
        if (parts.length < n) return null;
        int[] res = new int[n];
        try {
            for (int i = 0; i < n; i++) res[i] = Integer.parseInt(parts[i]);
        } catch (NumberFormatException e) {
            return null;
        }
        return res;
    }
}
