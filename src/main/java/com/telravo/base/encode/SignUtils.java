/*
 * Signs by hashing the UTF-8 text with SHA-256; the result is always 64 lowercase hex characters.
 */
package com.telravo.base.encode;

import java.nio.charset.StandardCharsets;

/**
 * 请求签名：SHA-256 摘要，小写十六进制
 */
public class SignUtils {

    public static String sign(String content) {
        return HashUtils.hex(HashUtils.digest("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8)));
    }
}
