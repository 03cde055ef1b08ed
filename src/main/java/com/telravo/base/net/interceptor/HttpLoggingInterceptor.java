/*
 * OkHttp interceptor that logs each call at the configured detail level. The level is read once
 * per call. The request is logged before proceeding, and the status line with the elapsed
 * milliseconds afterwards.
 */
package com.telravo.base.net.interceptor;

import java.io.IOException;
import java.util.logging.Logger;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * 把请求和响应写入 java.util.logging 的日志 tag：BASIC 为请求行和状态行，HEADERS 加上头信息，
 * BODY 再加上文本类型（text、json、表单）的请求体和响应体
 */
public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    private final Logger logger;
    /**
     * volatile, so a level set on another thread is seen by the next call.
     */
    private volatile Level printLevel = Level.NONE;
    private java.util.logging.Level logLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        printLevel = level;
    }

    public void setLogLevel(java.util.logging.Level level) {
        logLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Copied to a local, so one call logs with one level even if the level changes during the
        // call.
        Level level = printLevel;
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        boolean headers = level != Level.BASIC;
        boolean body = level == Level.BODY;

        log("--> " + request.method() + ' ' + request.url());
        RequestBody requestBody = request.body();
        if (headers) logHeaders(request.headers());
        if (body && requestBody != null && isPlain(requestBody.contentType())) {
            Buffer buffer = new Buffer();
            // The body is written into a buffer only to read its text for logging.
            requestBody.writeTo(buffer);
            log(buffer.readUtf8());
        }

        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // Nanoseconds become whole milliseconds by truncation: 1,999,999 ns logs as 1ms.
        long tookMs = (System.nanoTime() - start) / 1000000;
        // The URL here comes from the response's request, which may differ from the one logged
        // first if the request was changed further down the chain.
        log("<-- " + response.code() + ' ' + response.message() + ' ' + response.request().url() + " (" + tookMs + "ms)");
        if (headers) logHeaders(response.headers());
        if (body && response.body() != null && isPlain(response.body().contentType())) {
            // peekBody copies the body without consuming it, so the caller can still read the
            // response. With Long.MAX_VALUE the whole body is held in memory.
            log(response.peekBody(Long.MAX_VALUE).string());
        }
        return response;
    }

    private void logHeaders(Headers headers) {
        for (int i = 0; i < headers.size(); i++) {
            log(headers.name(i) + ": " + headers.value(i));
        }
    }

    private static boolean isPlain(MediaType type) {
        if (type == null) return false;
        String subtype = type.subtype().toLowerCase();
        // Example: application/vnd.api+json and text/html are logged; multipart/form-data and
        // image/png are not.
        return "text".equals(type.type()) || subtype.contains("json") || subtype.contains("x-www-form-urlencoded");
    }

    private void log(String message) {
        logger.log(logLevel, message);
    }
}
