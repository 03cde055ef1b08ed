/*
 * Serves the cache entry whenever one is passed in, and requests the network only when it is null.
 */
package com.telravo.base.net.cache.policy;

import com.telravo.base.net.cache.CacheEntity;
import com.telravo.base.net.model.Response;
import com.telravo.base.net.request.base.Request;

public class NoneCacheRequestPolicy<T> extends CachePolicy<T> {

    public NoneCacheRequestPolicy(Request<T, ? extends Request> request) {
        super(request);
    }

    @Override
    public Response<T> requestSync(CacheEntity<T> cache) {
        return cache != null ? fromCache(cache) : requestNetwork();
    }
}
