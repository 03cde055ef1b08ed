/*
 * Subclasses order cache and network inside requestSync, built from readCache, requestNetwork and
 * fromCache. requestAsync records the policy in the shared pending set and calls onStart on the
 * main thread. It then runs requestSync on OkHttp's dispatcher pool, and deliver sends the result
 * back to the main thread, ending with onFinish. cancel marks every pending policy that has the
 * tag and cancels its current call.
 */
package com.telravo.base.net.cache.policy;

import com.telravo.base.net.HttpManager;
import com.telravo.base.net.cache.CacheEntity;
import com.telravo.base.net.cache.CacheMode;
import com.telravo.base.net.callback.ProgressCallback;
import com.telravo.base.net.model.Response;
import com.telravo.base.net.request.base.Request;
import com.telravo.base.net.util.HttpUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存策略：requestSync 决定缓存与网络的先后；requestAsync 在主线程 onStart 之后交给子线程执行它，结果回到主线程。
 * 取消后的异步请求不再发出，也不再回调
 */
public abstract class CachePolicy<T> {

    //未结束的异步请求
    private static final Set<CachePolicy<?>> pending = Collections.newSetFromMap(new ConcurrentHashMap<CachePolicy<?>, Boolean>());

    protected final Request<T, ? extends Request> request;
    protected ProgressCallback<T> callback;
    /**
     * rawCall and canceled are volatile because cancel reads or sets them from threads other than
     * the worker.
     */
    protected volatile okhttp3.Call rawCall;
    private volatile boolean canceled;

    public CachePolicy(Request<T, ? extends Request> request) {
        this.request = request;
    }

    public abstract Response<T> requestSync(CacheEntity<T> cache);

    /**
     * 未过期的缓存，NO_CACHE 时为 null
     */
    public CacheEntity<T> readCache() {
        if (request.getCacheMode() == CacheMode.NO_CACHE) return null;
        CacheEntity<T> cache = HttpManager.getInstance().getCacheStore().get(cacheKey());
        // Expired entries count as absent but stay in the store.
        if (cache != null && cache.isExpire(request.getCacheTime(), System.currentTimeMillis())) return null;
        return cache;
    }

    /**
     * 取消 tag 相同的未结束异步请求
     */
    public static void cancel(Object tag) {
        // tag must not be null. A policy whose call has not been created yet is stopped later by
        // the canceled check in requestNetwork.
        for (CachePolicy<?> policy : pending) {
            if (tag.equals(policy.request.getTag())) {
                policy.canceled = true;
                okhttp3.Call call = policy.rawCall;
                if (call != null) call.cancel();
            }
        }
    }

    public void requestAsync(final CacheEntity<T> cache, final ProgressCallback<T> callback) {
        this.callback = callback;
        // Added before posting, so a cancel that arrives before the main-thread step still finds
        // it.
        pending.add(this);
        HttpUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // If canceled before starting, no callback runs at all, not even onStart or
                // onFinish.
                if (canceled) {
                    pending.remove(CachePolicy.this);
                    return;
                }
                callback.onStart(request);
                HttpManager.getInstance().getOkHttpClient().dispatcher().executorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        deliver(requestSync(cache), true);
                    }
                });
            }
        });
    }

    protected void deliver(final Response<T> response, final boolean finish) {
        HttpUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Removed on the final delivery even when canceled, so the pending set does not
                // keep finished work; a false finish leaves the policy pending for a later
                // delivery.
                if (finish) pending.remove(CachePolicy.this);
                if (canceled) return;
                if (response.isSuccessful()) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                if (finish) callback.onFinish();
            }
        });
    }

    protected Response<T> fromCache(CacheEntity<T> cache) {
        return Response.success(true, cache.getData(), rawCall, null);
    }

    /**
     * 请求网络。开启重试时，网络错误（非取消）再试一次；成功的结果按缓存模式保存
     */
    protected Response<T> requestNetwork() {
        // At most two attempts. An IOException on the first is retried only when retry is on and
        // the call was not canceled; a failure on the second attempt is returned.
        for (int attempt = 0; ; attempt++) {
            // A fresh call is made for each attempt, since an OkHttp call can execute only once.
            rawCall = request.getRawCall();
            // Cancelling here makes execute throw, and isCanceled then stops the retry.
            if (canceled) rawCall.cancel();
            okhttp3.Response raw;
            try {
                raw = rawCall.execute();
            } catch (IOException e) {
                if (rawCall.isCanceled() || !HttpManager.getInstance().isRetry() || attempt > 0) {
                    return Response.error(false, rawCall, null, e);
                }
                continue;
            }
            return convert(raw);
        }
    }

    private Response<T> convert(okhttp3.Response raw) {
        T body;
        try {
            body = request.getConverter().convertResponse(raw);
        } catch (Throwable t) {
            return Response.error(false, rawCall, raw, t);
        } finally {
            // Closed whether conversion succeeds or throws; any Throwable becomes an error
            // response.
            raw.close();
        }
        if (!raw.isSuccessful()) {
            Response<T> error = Response.error(false, rawCall, raw, new IOException("HTTP " + raw.code() + " " + raw.message()));
            // An HTTP error keeps the converted body for the callback and is never cached.
            error.setBody(body);
            return error;
        }
        if (request.getCacheMode() != CacheMode.NO_CACHE && body != null) {
            // Only successful non-null bodies are stored, together with the ETag header, which may
            // be null, and the current time.
            HttpManager.getInstance().getCacheStore().put(new CacheEntity<>(cacheKey(), body, raw.header("ETag"), System.currentTimeMillis()));
        }
        return Response.success(false, body, rawCall, raw);
    }

    private String cacheKey() {
        String key = request.getCacheKey();
        // The request's own key wins; otherwise the cache store derives one.
        return key != null ? key : HttpManager.getInstance().getCacheStore().generateKey(request);
    }
}
