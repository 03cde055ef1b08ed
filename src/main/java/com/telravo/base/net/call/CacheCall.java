/*
 * Runs a request through one cache policy, chosen when the call is built. The policy reads the
 * cached entry first, then receives it for the synchronous or asynchronous request.
 */
package com.telravo.base.net.call;

import com.telravo.base.net.cache.CacheEntity;
import com.telravo.base.net.cache.policy.CachePolicy;
import com.telravo.base.net.cache.policy.DefaultCachePolicy;
import com.telravo.base.net.cache.policy.FirstCacheRequestPolicy;
import com.telravo.base.net.cache.policy.NoCachePolicy;
import com.telravo.base.net.cache.policy.NoneCacheRequestPolicy;
import com.telravo.base.net.cache.policy.RequestFailedCachePolicy;
import com.telravo.base.net.callback.ProgressCallback;
import com.telravo.base.net.model.Response;
import com.telravo.base.net.request.base.Request;
import com.telravo.base.net.util.HttpUtils;

/**
 * 传入不同缓存策略，在不同策略下发起请求
 */
public class CacheCall<T> implements Call<T> {
    private Request<T, ? extends Request> request;

    /**
     * Builds a fresh call on the same request, so the policy is chosen again from the request's
     * current cache mode and policy.
     */
    public Call<T> copy() {
        return new CacheCall<>(request);

    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public CacheCall(Request<T, ? extends Request> request) {
        this.request = request;
        // Field initializers, including strategy = null below, run before this constructor body,
        // so the assignment here is not overwritten.
        strategy = createStrategy();
    }

    private CachePolicy<T> strategy = null;

    @Override
    public Response<T> execute() {
        CacheEntity<T> cache = strategy.readCache();
        return strategy.requestSync(cache);
    }

    @Override
    public void enqueue(ProgressCallback<T> callback) {
        HttpUtils.requireNonNull(callback, "callback == null");
        // The cache is read on the calling thread before the policy issues the request.
        CacheEntity<T> cache = strategy.readCache();
        strategy.requestAsync(cache, callback);
    }

    private CachePolicy<T> createStrategy() {
        // Switching on a null cache mode throws NullPointerException. A mode with no case leaves
        // strategy null unless the request supplies its own policy.
        switch (request.getCacheMode()) {
            case DEFAULT:
                strategy = new DefaultCachePolicy<>(request);
                break;
            case NO_CACHE:
                strategy = new NoCachePolicy<>(request);
                break;
            case IF_NONE_CACHE_REQUEST:
                strategy = new NoneCacheRequestPolicy<>(request);
                break;
            case FIRST_CACHE_THEN_REQUEST:
                strategy = new FirstCacheRequestPolicy<T>(request);
                break;
            case REQUEST_FAILED_READ_CACHE:
                strategy = new RequestFailedCachePolicy<>(request);
                break;
        }
        // A policy set on the request takes precedence over the one picked by cache mode.
        if (request.getCachePolicy() != null) strategy = request.getCachePolicy();
        HttpUtils.requireNonNull(strategy, "policy == null");
        return strategy;
    }

    @Override
    public Request getRequest() {
        return request;
    }
}
