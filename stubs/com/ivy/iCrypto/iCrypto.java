package com.ivy.iCrypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the Ivy native sound-wave cipher: AES-128 in CTR mode (the JDK's), which keeps the
 * length, under the given 16-byte key with a zero counter. The mode (2 plain, 3 with Chinese text)
 * changes nothing here. Returns the length written, or -1.
 */
public final class iCrypto {
    private iCrypto() {
    }

    public static int VoiceEncrypt(int mode, byte[] in, int inLen, byte[] out, int outLen, byte[] key, int keyLen) {
        if (keyLen != 16 || outLen < inLen || out.length < outLen) return -1;
        try {
            Cipher aes = Cipher.getInstance("AES/CTR/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, keyLen, "AES"), new IvParameterSpec(new byte[16]));
            return aes.doFinal(in, 0, inLen, out, 0);
        } catch (Exception e) {
            return -1;
        }
    }
}
