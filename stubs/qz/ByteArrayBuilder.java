// Stand-in for the qz-print byte buffer: appends byte arrays and returns the whole content.
package qz;

import java.io.ByteArrayOutputStream;

public class ByteArrayBuilder {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public ByteArrayBuilder append(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
        return this;
    }

    public byte[] getByteArray() {
        return out.toByteArray();
    }
}
