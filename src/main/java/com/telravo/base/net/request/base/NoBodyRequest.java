/*
 * Requests without a body: form fields are appended to the URL, and object parameters, files and
 * any set body are ignored.
 */
package com.telravo.base.net.request.base;

import com.telravo.base.net.util.HttpUtils;

import okhttp3.RequestBody;

/**
 * 没有请求体的请求，参数拼接在url后
 */
public abstract class NoBodyRequest<T, R extends NoBodyRequest> extends Request<T, R> {

    public NoBodyRequest(String url) {
        super(url);
    }

    @Override
    protected RequestBody generateRequestBody() {
        return null;
    }

    @Override
    protected okhttp3.Request.Builder generateRequest(RequestBody body) {
        // The body argument is ignored, and null is sent as the body every time.
        return new okhttp3.Request.Builder().url(HttpUtils.appendParams(url, params.paramsMap)).method(getMethod().name(), null);
    }
}
