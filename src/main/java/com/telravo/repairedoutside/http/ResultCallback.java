/*
 * Forwarding callback: each overridden event (start, success, error, finish and progress) calls
 * the same method on the wrapped StringCallback and adds nothing of its own.
 */
package com.telravo.repairedoutside.http;

import com.telravo.base.net.callback.StringCallback;
import com.telravo.base.net.model.Progress;
import com.telravo.base.net.model.Response;
import com.telravo.base.net.request.base.Request;

/**
 * Hands every event of a request on to the wrapped StringCallback.
 */
public class ResultCallback extends StringCallback {
    /**
     * Receives every event; a null here fails with NullPointerException on the first event, not at
     * construction.
     */
    private final StringCallback callback;

    public ResultCallback(StringCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart(Request<String, ? extends Request> request) {
        callback.onStart(request);
    }

    @Override
    public void onSuccess(Response<String> response) {
        callback.onSuccess(response);
    }

    @Override
    public void onError(Response<String> response) {
        // super.onError is not called, so any error handling happens only in the wrapped
        // callback's own onError.
        callback.onError(response);
    }

    @Override
    public void onFinish() {
        callback.onFinish();
    }

    @Override
    public void onProgress(Progress progress) {
        callback.onProgress(progress);
    }
}
