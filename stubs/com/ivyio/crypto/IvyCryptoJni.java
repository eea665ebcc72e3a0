package com.ivyio.crypto;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the Ivy native crypto library: a camera's factory password is derived from its uid
 * (the first 12 base-36 digits of the uid's SHA-256), the JDK doing the digest.
 */
public final class IvyCryptoJni {
    private IvyCryptoJni() {
    }

    public static String generatePassword(String uid) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(uid.getBytes(StandardCharsets.UTF_8));
            return new BigInteger(1, digest).toString(36).substring(0, 12);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
