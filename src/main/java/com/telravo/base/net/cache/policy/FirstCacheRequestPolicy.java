/*
 * Cache, then network: when both a cache entry and a callback exist, the cached result is
 * delivered first. The network request always runs, and its response is returned.
 */
package com.telravo.base.net.cache.policy;

import com.telravo.base.net.cache.CacheEntity;
import com.telravo.base.net.model.Response;
import com.telravo.base.net.request.base.Request;

/**
 * 异步时先回调缓存（isFromCache 为 true），再回调网络结果
 */
public class FirstCacheRequestPolicy<T> extends CachePolicy<T> {

    public FirstCacheRequestPolicy(Request<T, ? extends Request> request) {
        super(request);
    }

    @Override
    public Response<T> requestSync(CacheEntity<T> cache) {
        if (cache != null && callback != null) {
            deliver(fromCache(cache), false);
        }
        return requestNetwork();
    }
}
