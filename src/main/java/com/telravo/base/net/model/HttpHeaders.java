/*
 * Ordered header map that drops null keys or values. A repeated key replaces the value but keeps
 * its first position.
 */
package com.telravo.base.net.model;

import java.util.LinkedHashMap;

/**
 * 请求头，按加入顺序保存
 */
public class HttpHeaders {

    public LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public HttpHeaders() {
    }

    public HttpHeaders(String key, String value) {
        put(key, value);
    }

    public void put(String key, String value) {
        if (key != null && value != null) {
            headersMap.put(key, value);
        }
    }

    /**
     * The incoming entries win over existing ones with the same key.
     */
    public void put(HttpHeaders headers) {
        if (headers != null) {
            headersMap.putAll(headers.headersMap);
        }
    }
}
