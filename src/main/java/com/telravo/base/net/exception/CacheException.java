/*
 * Exception for cache lookups, made through two factories that put the cache key into the message:
 * one for a missing or expired entry, and one for a 304 response whose cached entry is null or
 * expired.
 */
package com.telravo.base.net.exception;

/**
 * <p>描述：缓存异常</p>
 */
public class CacheException extends Exception {

    private static final long serialVersionUID = 845628123701073013L;

    public CacheException(String message) {
        super(message);
    }

    public static CacheException NON_OR_EXPIRE(String cacheKey) {
        return new CacheException("cacheKey = " + cacheKey + " ,can't find cache by cacheKey, or cache has expired!");
    }

    public static CacheException NON_AND_304(String cacheKey) {
        return new CacheException("the http response code is 304, but the cache with cacheKey = " + cacheKey + " is null or expired!");
    }

}
