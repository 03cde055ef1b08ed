/*
 * Cache storage contract: a cache key strategy that can also read and write cache entries by key.
 */
package com.telravo.base.net.cache.policy;

import com.telravo.base.net.cache.CacheEntity;
import com.telravo.base.net.cache.key.CacheKeyStrategy;

/**
 * 生成缓存key并按key保存缓存
 */
public interface CacheStore extends CacheKeyStrategy {

    <T> CacheEntity<T> get(String key);

    void put(CacheEntity<?> entity);
}
