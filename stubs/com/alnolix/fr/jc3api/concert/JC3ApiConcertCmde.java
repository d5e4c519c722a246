// Stand-in for the Alnolix Concert command base: the 16-character common field (till number 2,
// amount 8, indicator 1, MODE 1, TYPE 1, currency 3) followed by the protocol's private field, read
// and written by position.
package com.alnolix.fr.jc3api.concert;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public abstract class JC3ApiConcertCmde {

    protected static final int COMMON_SIZE = 16;

    protected String MODE_;
    private byte[] buffer;

    public JC3ApiConcertCmde(String common_field) throws IllegalArgumentException {
        this(common_field, new byte[0]);
    }

    public JC3ApiConcertCmde(String common_field, byte[] priv_field) throws IllegalArgumentException {
        if (common_field == null || common_field.length() < COMMON_SIZE) {
            throw new IllegalArgumentException("Concert common field must have " + COMMON_SIZE + " characters");
        }
        MODE_ = common_field.substring(11, 12);
        buffer = new byte[getConcertCmdeSize()];
        Arrays.fill(buffer, (byte) ' ');
        byte[] common = common_field.substring(0, COMMON_SIZE).getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(common, 0, buffer, 0, COMMON_SIZE);
        if (priv_field != null) {
            System.arraycopy(priv_field, 0, buffer, COMMON_SIZE, Math.min(priv_field.length, buffer.length - COMMON_SIZE));
        }
        if (!getMODESupported().isEmpty() && !getMODESupported().contains(MODE_)) {
            throw new IllegalArgumentException("MODE " + MODE_ + " not supported by " + getName());
        }
    }

    public abstract String getName();

    public abstract void setForceAuthorization(boolean b);

    public abstract JC3ApiConcertCmde makeCancelCmde();

    public abstract int getConcertCmdeSize();

    public abstract int getConcertCmdePrivSize();

    public abstract List<String> getMODESupported();

    public abstract List<String> getTYPESupported();

    protected void setField(String value, int offset, int length) {
        if (offset + length > buffer.length) {
            buffer = Arrays.copyOf(buffer, offset + length);
        }
        byte[] v = String.format("%-" + length + "s", value == null ? "" : value).substring(0, length).getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(v, 0, buffer, offset, length);
    }

    protected String getField(int offset, int length) {
        return offset + length > buffer.length ? "" : new String(buffer, offset, length, StandardCharsets.ISO_8859_1);
    }

    public String getMODE() {
        return MODE_;
    }

    /** Common field (the first 16 characters). */
    public String getCommonField() {
        return new String(buffer, 0, COMMON_SIZE, StandardCharsets.ISO_8859_1);
    }

    public void setTYPE(String type) {
        setField(type, 12, 1);
    }

    public String getTYPE() {
        return getField(12, 1);
    }

    /** Private field (after the common one). */
    public byte[] getBuffer() {
        return Arrays.copyOfRange(buffer, COMMON_SIZE, buffer.length);
    }

    /** Whole command as sent to the terminal. */
    public byte[] getFrame() {
        return Arrays.copyOf(buffer, buffer.length);
    }

    protected static String formatBoolean(String field, boolean value) {
        return field.substring(0, 1) + "01" + (value ? "1" : "0");
    }

    /** Amount on 12 digits, left padded with zeros. */
    protected static String formatN12l(long value) {
        return String.format("%012d", value);
    }
}
