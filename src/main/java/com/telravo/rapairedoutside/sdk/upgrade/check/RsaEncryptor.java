/*
 * Encrypts bytes with an RSA public key given as a hex string. hexToBytes turns the hex into DER
 * bytes, and loadPublicKey reads them as an X.509 key spec. encryptByPublicKey then splits the
 * input into blocks of at most 117 bytes, encrypts each with PKCS#1 v1.5 padding and concatenates
 * the ciphertext blocks in order.
 */
package com.telravo.rapairedoutside.sdk.upgrade.check;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaEncryptor {
    /**
     * Convert hex string to byte array
     */
    public static final byte[] hexToBytes(String hexString) {
        // Two hex digits make one byte, so an odd trailing digit is ignored. "0AFF" gives {10,
        // -1}, because 255 wraps when cast to byte, and a non-hex digit throws
        // NumberFormatException.
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static RSAPublicKey loadPublicKey(String publicKeyStr) throws Exception {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(hexToBytes(publicKeyStr));
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(keySpec);
    }

    public static byte[] encryptByPublicKey(byte[] data, String publicKeyStr) throws Exception {
        RSAPublicKey publicKey = loadPublicKey(publicKeyStr);
        ByteArrayOutputStream out = null;
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        out = new ByteArrayOutputStream();
        int length = data.length;
        int offset = 0, iSec = 0;
        byte[] cache = new byte[]{};
        // PKCS#1 v1.5 padding takes 11 bytes of every block, so one block holds at most the
        // modulus length minus 11, and 117 matches a 128-byte modulus. A 250-byte input is split
        // 117, 117, 16, and an empty input skips the loop and returns an empty array.
        int MAX_ENCRYPT_BLOCK = 117;
        while (length - offset > 0) {
            if (length - offset > MAX_ENCRYPT_BLOCK) {
                cache = cipher.doFinal(data, offset, MAX_ENCRYPT_BLOCK);
                out.write(cache, 0, cache.length);
                // ++iSec * MAX_ENCRYPT_BLOCK equals offset plus 117, and doFinal resets the cipher
                // so the same instance takes the next block.
                offset = ++iSec * MAX_ENCRYPT_BLOCK;
            } else {
                cache = cipher.doFinal(data, offset, length - offset);
                out.write(cache, 0, cache.length);
                offset += (length - offset);
            }
        }
        byte[] encryptData = out.toByteArray();
        out.close();
        return encryptData;
    }
}
