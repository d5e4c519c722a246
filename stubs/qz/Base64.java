// Stand-in for qz-print's Base64 helper: standard Base64 encoding of bytes.
package qz;

public class Base64 {
    public static String encodeBytes(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}
