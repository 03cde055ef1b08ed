/*
 * Returns the whole body read as one string, or null when there is no body.
 */
package com.telravo.base.net.callback;

import okhttp3.ResponseBody;

/**
 * 响应体作为字符串返回
 */
public abstract class StringCallback extends ProgressCallback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        return body == null ? null : body.string();
    }
}
