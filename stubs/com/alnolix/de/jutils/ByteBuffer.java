// Stand-in for the Alnolix growable byte buffer.
package com.alnolix.de.jutils;

import java.util.Arrays;

public class ByteBuffer {
    private byte[] data = new byte[0];

    public ByteBuffer() {
    }

    public ByteBuffer(byte[] bytes) {
        append(bytes);
    }

    public ByteBuffer(byte[] bytes, int offset, int length) {
        append(bytes, offset, length);
    }

    public ByteBuffer(String text) {
        append(text.getBytes());
    }

    public synchronized void append(byte[] bytes) {
        append(bytes, 0, bytes.length);
    }

    public synchronized void append(byte[] bytes, int offset, int length) {
        byte[] n = Arrays.copyOf(data, data.length + length);
        System.arraycopy(bytes, offset, n, data.length, length);
        data = n;
    }

    public synchronized void append(ByteBuffer other) {
        append(other.getArray());
    }

    public synchronized void append(int b) {
        append(new byte[]{(byte) b});
    }

    public synchronized void append(String text) {
        append(text.getBytes());
    }

    public synchronized int getLength() {
        return data.length;
    }

    public synchronized byte[] getArray() {
        return Arrays.copyOf(data, data.length);
    }

    public synchronized byte getByte(int index) {
        return data[index];
    }

    /** Removes {@code count} bytes from {@code offset}. */
    public synchronized void remove(int offset, int count) {
        byte[] n = new byte[data.length - count];
        System.arraycopy(data, 0, n, 0, offset);
        System.arraycopy(data, offset + count, n, offset, data.length - offset - count);
        data = n;
    }

    /** Inserts the bytes at {@code offset}. */
    public synchronized void insert(byte[] bytes, int offset) {
        byte[] n = new byte[data.length + bytes.length];
        System.arraycopy(data, 0, n, 0, offset);
        System.arraycopy(bytes, 0, n, offset, bytes.length);
        System.arraycopy(data, offset, n, offset + bytes.length, data.length - offset);
        data = n;
    }

    public synchronized void clear() {
        data = new byte[0];
    }

    @Override
    public synchronized String toString() {
        return new String(data);
    }
}
