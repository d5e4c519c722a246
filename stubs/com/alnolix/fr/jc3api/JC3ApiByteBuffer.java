// Stand-in for the Alnolix C3 frame buffer: a growable byte array whose backing array is exposed
// (getBuffer) along with the used length (getDataLength).
package com.alnolix.fr.jc3api;

import java.nio.charset.Charset;
import java.util.Arrays;

public class JC3ApiByteBuffer {

    private byte[] buffer_;
    private int length_;

    public JC3ApiByteBuffer(int capacity) {
        buffer_ = new byte[Math.max(1, capacity)];
        length_ = 0;
    }

    public static JC3ApiByteBuffer get128() { return new JC3ApiByteBuffer(128); }
    public static JC3ApiByteBuffer get4k() { return new JC3ApiByteBuffer(4096); }
    public static JC3ApiByteBuffer get8k() { return new JC3ApiByteBuffer(8192); }

    private void ensure(int more) {
        if (length_ + more > buffer_.length) {
            buffer_ = Arrays.copyOf(buffer_, Math.max(buffer_.length * 2, length_ + more));
        }
    }

    public void clear() { length_ = 0; }

    public void append(int b) {
        ensure(1);
        buffer_[length_++] = (byte) b;
    }

    public void append(byte[] bytes) {
        if (bytes == null) return;
        append(bytes, 0, bytes.length);
    }

    public void append(byte[] bytes, int offset, int len) {
        ensure(len);
        System.arraycopy(bytes, offset, buffer_, length_, len);
        length_ += len;
    }

    public void append(String s) {
        if (s != null) append(s.getBytes(Charset.forName(JC3ApiConstants.CHARSET_JC3API)));
    }

    /** The backing array (valid up to getDataLength()). */
    public byte[] getBuffer() { return buffer_; }

    /** Copy of the used bytes. */
    public byte[] getData() { return Arrays.copyOf(buffer_, length_); }

    public byte[] getArray() { return getData(); }

    public int getDataLength() { return length_; }

    public int getLength() { return length_; }

    public byte[] slice(int offset, int len) {
        return Arrays.copyOfRange(buffer_, offset, offset + len);
    }
}
