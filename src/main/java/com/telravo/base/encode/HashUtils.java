/*
 * Computes MD5 digests of text (as UTF-8), byte arrays or file contents and returns them as 32
 * lowercase hex characters. digest and hex are package-level helpers that SignUtils reuses.
 */
package com.telravo.base.encode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，结果为小写十六进制
 */
public class HashUtils {

    public static String hashString(String text) {
        return hashBytes(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String hashBytes(byte[] bytes) {
        return hex(digest("MD5").digest(bytes));
    }

    public static String hashFile(File file) throws IOException {
        MessageDigest md = digest("MD5");
        // Reading in chunks keeps memory use fixed for any file size.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return hex(md.digest());
    }

    static MessageDigest digest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // The Java platform requires MD5 and SHA-256, so with those names this is not expected
            // to happen; it turns the checked exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff turns the signed byte into 0..255, so -1 prints as ff; %02x pads single
            // digits, so 10 prints as 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
