/*
 * Result of one request, built through the success or error factory. Success depends only on
 * whether an exception is present, not on the HTTP status. The raw OkHttp call and response are
 * kept alongside the converted body.
 */
package com.telravo.base.net.model;

import okhttp3.Call;

/**
 * 请求结果：转换后的数据、是否来自缓存，失败时带异常。HTTP错误时 body 为错误响应转换后的内容（可为null）
 */
public final class Response<T> {

    private T body;
    private Throwable throwable;
    private boolean isFromCache;
    private Call rawCall;
    private okhttp3.Response rawResponse;

    public static <T> Response<T> success(boolean isFromCache, T body, Call rawCall, okhttp3.Response rawResponse) {
        Response<T> response = new Response<>();
        response.isFromCache = isFromCache;
        response.body = body;
        response.rawCall = rawCall;
        response.rawResponse = rawResponse;
        return response;
    }

    public static <T> Response<T> error(boolean isFromCache, Call rawCall, okhttp3.Response rawResponse, Throwable throwable) {
        // An error response starts as a success with a null body, so body() stays null unless
        // setBody is called later.
        Response<T> response = success(isFromCache, null, rawCall, rawResponse);
        response.throwable = throwable;
        return response;
    }

    public T body() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }

    /** HTTP状态码，没有网络响应时为 -1 */
    public int code() {
        return rawResponse == null ? -1 : rawResponse.code();
    }

    public boolean isSuccessful() {
        // A 500 response with no exception attached still counts as successful here.
        return throwable == null;
    }

    public Throwable getException() {
        return throwable;
    }

    public boolean isFromCache() {
        return isFromCache;
    }

    public okhttp3.Response getRawResponse() {
        return rawResponse;
    }
}
