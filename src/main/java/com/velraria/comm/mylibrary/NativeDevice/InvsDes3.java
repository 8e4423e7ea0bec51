/*
 * Encrypts data with Triple DES in CBC mode with PKCS5 padding, first building the 24-byte key the
 * cipher needs from the key bytes given.
 */
package com.velraria.comm.mylibrary.NativeDevice;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Triple-DES (DESede, CBC, PKCS5 padding) with the key the reader hands out; a null IV is all zeros.
 */
public class InvsDes3 {

    public byte[] des3EncodeCBC(byte[] key, byte[] iv, byte[] data) throws Exception {
        byte[] key24 = new byte[24];
        // Keys longer than 24 bytes are cut to their first 24. Only a 16-byte key is extended by
        // repeating its first 8 bytes.
        System.arraycopy(key, 0, key24, 0, Math.min(key.length, 24));
        if (key.length == 16) {
            System.arraycopy(key, 0, key24, 16, 8); // a two-key 3DES key: K1 K2 K1
        }
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key24)),
                new IvParameterSpec(iv == null ? new byte[8] : iv));
        // Output is the input rounded up to a multiple of 8, with a full extra block when already
        // aligned: 16 bytes in give 24 out.
        return cipher.doFinal(data);
    }
}
