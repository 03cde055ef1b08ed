/*
 * Checks that RsaEncryptor.encryptByPublicKey takes a hex-encoded public key and splits input
 * longer than one RSA block into several PKCS#1 blocks, whose decryptions, concatenated in order,
 * give back the input.
 */
package com.telravo.rapairedoutside.sdk.upgrade.check;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.junit.Test;

public class RsaEncryptorTest {

    @Test
    public void encryptsLongDataIn117ByteBlocksThatDecryptBack() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key gives 128-byte cipher blocks, and PKCS#1 v1.5 padding leaves at most 128
        // - 11 = 117 plaintext bytes per block.
        generator.initialize(1024);
        KeyPair keyPair = generator.generateKeyPair();
        StringBuilder hexKey = new StringBuilder();
        // Uppercase hex of the X.509-encoded public key, two digits per byte.
        for (byte b : keyPair.getPublic().getEncoded()) {
            hexKey.append(String.format("%02X", b));
        }
        byte[] data = new byte[200];
        Arrays.fill(data, (byte) 'x');
        // A different last byte makes a lost or reordered tail block fail the comparison.
        data[199] = 'y';

        byte[] encrypted = RsaEncryptor.encryptByPublicKey(data, hexKey.toString());

        // The 200 input bytes split as 117 + 83, giving two 128-byte blocks, 256 bytes in all.
        assertEquals(256, encrypted.length);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        plain.write(cipher.doFinal(encrypted, 0, 128));
        plain.write(cipher.doFinal(encrypted, 128, 128));
        assertArrayEquals(data, plain.toByteArray());
    }
}
