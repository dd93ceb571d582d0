package com.beldedor.sdk.common.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES over UTF-8 text, with the MD5 of the key text as the AES key, given back as Base64.
 */
public class CryptoUtil {

    public static String encrypt(String text, String key) throws Exception {
        return encryptWithOption(text, key, null);
    }

    /**
     * A null iv encrypts in ECB mode, any other in CBC mode with the iv's first 16 bytes.
     */
    public static String encryptWithOption(String text, String key, String iv) throws Exception {
        SecretKeySpec spec = new SecretKeySpec(
                MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES");
        Cipher cipher;
        if (iv == null) {
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, spec);
        } else {
            byte[] ivBytes = new byte[16];
            byte[] given = iv.getBytes("UTF-8");
            System.arraycopy(given, 0, ivBytes, 0, Math.min(16, given.length));
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(ivBytes));
        }
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
