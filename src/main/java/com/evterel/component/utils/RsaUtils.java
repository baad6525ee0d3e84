/*
 * Encrypts bytes with an RSA public key given as Base64 X.509 text, using PKCS#1 v1.5 padding.
 * Input longer than one block is split into pieces that are encrypted one at a time.
 */
package com.evterel.component.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtils {

    private static final String KEY_ALGORITHM = "RSA";
    private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
    /**
     * Largest plain block for a 1024-bit key with PKCS#1 padding (128 - 11).
     */
    private static final int MAX_ENCRYPT_BLOCK = 117;

    /**
     * Encrypts data with a Base64 X.509 public key, block by block.
     */
    public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Example: 250 bytes become chunks of 117, 117 and 16, giving three 128-byte blocks with a
        // 1024-bit key. Empty data gives an empty array.
        for (int offset = 0; offset < data.length; offset += MAX_ENCRYPT_BLOCK) {
            int length = Math.min(MAX_ENCRYPT_BLOCK, data.length - offset);
            // doFinal leaves the cipher initialised with the same key, so the same cipher serves
            // the next chunk.
            out.write(cipher.doFinal(data, offset, length));
        }
        return out.toByteArray();
    }
}
