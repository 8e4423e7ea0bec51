/*
 * Decrypts a Base64 AES-CBC text into a UTF-8 string.
 */
package com.dalbetor.doctor.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES decryption for the JS side (RNNativeMethods.decryptAES). The call only names content, key and iv; this is
 * its plainest reading: AES/CBC with PKCS5 padding, content in Base64, key and iv as UTF-8 bytes.
 */
public class AESUtils {

    /**
     * The key's UTF-8 bytes must number 16, 24 or 32 and the iv's 16, or init throws. A wrong key
     * or iv, or damaged content, makes doFinal throw. Example: a 16-character ASCII key is 16
     * bytes, which gives AES-128.
     */
    public static String decryptAES(String content, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.decode(content, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
