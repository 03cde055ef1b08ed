/*
 * Immutable record of one cached response: its key, its data, the server's ETag and the local save
 * time in ms used for expiry.
 */
package com.telravo.base.net.cache;

/**
 * 一条缓存：数据、服务器给的ETag和保存时间
 */
public class CacheEntity<T> {

    private final String key;
    private final T data;
    private final String etag;
    private final long localExpire;

    public CacheEntity(String key, T data, String etag, long localExpire) {
        this.key = key;
        this.data = data;
        this.etag = etag;
        this.localExpire = localExpire;
    }

    public String getKey() {
        return key;
    }

    public T getData() {
        return data;
    }

    public String getEtag() {
        return etag;
    }

    /**
     * cacheTime 为 -1 时永不过期
     */
    public boolean isExpire(long cacheTime, long now) {
        // Example: an entry saved at 1000 with cacheTime 500 is still valid at 1500 and expired at
        // 1501.
        return cacheTime != -1 && localExpire + cacheTime < now;
    }
}
