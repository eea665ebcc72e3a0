/*
 * Hashing helper for strings.
 */
package com.dordato.ipclibrary.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {
    /** The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits. */
    public static String md5encoding(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                // b & 0xFF turns the signed byte into 0..255, so -1 prints as ff rather than a
                // negative number, and %02x pads 10 to 0a.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a standard MessageDigest algorithm, so the checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
