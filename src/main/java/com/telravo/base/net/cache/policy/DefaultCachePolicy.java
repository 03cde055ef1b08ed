/*
 * Revalidates cached data with the server by ETag. The stored ETag is sent as If-None-Match; a 304
 * reply is answered from the cache, and any other reply is returned as it is.
 */
package com.telravo.base.net.cache.policy;

import com.telravo.base.net.cache.CacheEntity;
import com.telravo.base.net.exception.CacheException;
import com.telravo.base.net.model.Response;
import com.telravo.base.net.request.base.Request;

/**
 * 带上缓存的ETag请求；服务器回304表示未修改，使用缓存
 */
public class DefaultCachePolicy<T> extends CachePolicy<T> {

    public DefaultCachePolicy(Request<T, ? extends Request> request) {
        super(request);
    }

    @Override
    public Response<T> requestSync(CacheEntity<T> cache) {
        if (cache != null && cache.getEtag() != null) {
            request.headers("If-None-Match", cache.getEtag());
        }
        Response<T> response = requestNetwork();
        if (response.code() != 304) return response;
        // A 304 with nothing cached cannot be served, so it becomes an error response marked as
        // coming from cache.
        if (cache == null) {
            return Response.error(true, rawCall, response.getRawResponse(), CacheException.NON_AND_304(request.getCacheKey()));
        }
        return fromCache(cache);
    }
}
