/*
 * Computes a file's MD5 by streaming it through a DigestInputStream and returns the digest as
 * uppercase hexadecimal, or null if anything fails.
 */
package com.telravo.rapairedoutside.sdk.upgrade;

import java.io.File;
import java.io.FileInputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

/**
 * md5工具类
 */

public class Md5Util {
    public static String separator = "&";

    /**
     * 获取文件的MD5
     *
     * @param file example: /sdcard/log.txt
     * @return md5
     */
    public static String computeFileMd5(File file) {
        FileInputStream fis = null;
        DigestInputStream dis = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            dis = new DigestInputStream(fis, md);
            byte[] buffer = new byte[1024];
            while (dis.read(buffer) > 0) ;
            md = dis.getMessageDigest();
            byte[] resultByteArray = md.digest();
            return toHexString(resultByteArray);
        } catch (Exception e) {
            // Any failure, such as a missing file or unreadable stream, gives null instead of an
            // exception, so callers must treat null as having no checksum.
            return null;
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (Exception e) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static String toHexString(byte[] bytes) {
        char hexDigit[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        // Each byte becomes two hex characters, so a 16-byte MD5 gives a 32-character string.
        final int length = bytes.length * 2;
        char[] hexChars = new char[length];
        int idx = 0;
        for (byte value : bytes) {
            // Masking turns the signed byte into 0..255. For example, byte -1 becomes 255, whose
            // high and low nibbles both map to 'F'.
            int val = value & 0xff;
            hexChars[idx++] = hexDigit[val >>> 4 & 0xf];
            hexChars[idx++] = hexDigit[val & 0xf];
        }
        return new String(hexChars);
    }
}
