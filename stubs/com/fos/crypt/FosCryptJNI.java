package com.fos.crypt;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native AES helper: AES-128-CBC with PKCS#5 padding (the JDK's), the 16-byte key
 * also serving as the IV. Returns the length written, or -1 when the output doesn't fit.
 */
public final class FosCryptJNI {
    private FosCryptJNI() {
    }

    public static int AesEncrypt(byte[] in, int inLen, byte[] out, byte[] key) {
        try {
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(key, 0, 16));
            if (aes.getOutputSize(inLen) > out.length) return -1;
            return aes.doFinal(in, 0, inLen, out, 0);
        } catch (Exception e) {
            return -1;
        }
    }
}
