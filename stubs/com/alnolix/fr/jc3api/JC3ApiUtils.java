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

    /** Starts a process (working dir optional) and returns it, or null on failure. */
    public static Process startProcess(Logger logger, String command, String[] cmdLine, String[] env, File dir) {
        try {
            return Runtime.getRuntime().exec(cmdLine, env, dir);
        } catch (Exception e) {
            if (logger != null) logger.error("Cannot start " + command + " : " + e);
            return null;
        }
    }
}
