/*
 * In-memory CacheStore whose entries live in a concurrent map, so they last only as long as this
 * object. generateKey turns a request into a key by hashing one string. Requests without a body
 * use the URL with query parameters. Body requests take the URL plus the first of these that is
 * present: text content, a hash of the bytes, a hash of the file, JSON of object params, or else
 * the query form.
 */
package com.telravo.base.net.support;

import com.telravo.base.encode.HashUtils;
import com.telravo.base.net.cache.CacheEntity;
import com.telravo.base.net.cache.policy.CacheStore;
import com.telravo.base.net.model.HttpParams;
import com.telravo.base.net.request.base.BodyRequest;
import com.telravo.base.net.request.base.NoBodyRequest;
import com.telravo.base.net.request.base.Request;
import com.telravo.base.net.util.HttpUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>描述：涵盖运行时参数的缓存Key</p>
 * 缓存按key保存在内存中，进程内有效
 */
public class CacheKeyGenerator implements CacheStore {
    /**
     * ConcurrentHashMap rejects null keys and values. So put needs an entity with a non-null key,
     * and get(null) throws.
     */
    private final Map<String, CacheEntity<?>> entries = new ConcurrentHashMap<>();

    @Override
    public <T> CacheEntity<T> get(String key) {
        // Unchecked cast: T is not checked here, so a mismatch shows up as a ClassCastException
        // where the caller uses the value.
        return (CacheEntity<T>) entries.get(key);
    }

    @Override
    public void put(CacheEntity<?> entity) {
        // A later entity with the same key replaces the earlier one.
        entries.put(entity.getKey(), entity);
    }

    @Override
    public String generateKey(Request request) {
        String url;
        HttpParams params = request.getParams();
        String requestUrl = request.getUrl();
        // Any request that is not a NoBodyRequest must be a BodyRequest, or the cast below throws
        // ClassCastException.
        if (request instanceof NoBodyRequest) url = HttpUtils.appendParams(requestUrl, params.paramsMap);
        else {
            BodyRequest bodyRequest = (BodyRequest) request;
            String bodyString = bodyRequest.getContent();
            byte[] bodyBytes = bodyRequest.getBytes();
            File bodyFile = bodyRequest.getFile();
            if (bodyString != null) {
                url = requestUrl + "&" + bodyString;
            } else if (bodyBytes != null) {
                url = requestUrl + "&" + encodeBytes(bodyBytes);
            } else if (bodyFile != null) {
                url = requestUrl + "&" + encodeFile(bodyFile);
            } else if (params.objectParamsMap != null && !params.objectParamsMap.isEmpty()) {
                url = requestUrl + "&" + HttpUtils.paramsToJson(params);
            } else {
                url = HttpUtils.appendParams(requestUrl, params.paramsMap);
            }
        }
        return HashUtils.hashString(url);
    }

    /**
     * Any exception gives an empty string, and the key then hashes just the URL plus "&".
     */
    private String encodeBytes(byte[] bytes) {
        try {
            return HashUtils.hashBytes(bytes);
        } catch (Exception e) {
            return "";
        }
    }

    private String encodeFile(File file) {
        try {
            return HashUtils.hashFile(file);
        } catch (Exception e) {
            return "";
        }
    }
}
