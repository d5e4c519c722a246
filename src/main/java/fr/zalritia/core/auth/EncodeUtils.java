/*
 * Static helper that hashes request bodies through LMBDigest.
 */
package fr.zalritia.core.auth;

import fr.zalritia.core.security.LMBDigest;

/**
 * Encodings of request bodies.
 */
public class EncodeUtils {

    /**
     * MD5 of the text, lowercase hex; empty for no body.
     */
    public static String inMD5(String body) {
        // A null body returns an empty string without calling LMBDigest, while an empty body is
        // hashed.
        return body == null ? "" : LMBDigest.MD5(body);
    }
}
