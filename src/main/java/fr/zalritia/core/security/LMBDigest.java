/*
 * Computes the MD5 hash of a string's UTF-8 bytes as 32 lowercase hex characters.
 */
package fr.zalritia.core.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes of the passwords as the back office stores them (lowercase hex).
 */
public class LMBDigest {

    public static String MD5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff maps the signed byte to 0-255, and %02x keeps the leading
                // zero, so byte 10 becomes "0a" rather than "a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this case is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
