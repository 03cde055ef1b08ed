/*
 * Base callback for the life cycle of a request. It is also the Converter for the raw response, so
 * Request.execute uses it to convert when no converter was set.
 */
package com.telravo.base.net.callback;

import com.telravo.base.net.convert.Converter;
import com.telravo.base.net.model.Progress;
import com.telravo.base.net.model.Response;
import com.telravo.base.net.request.base.Request;
import com.telravo.base.net.util.NetErrorLogger;

/**
 * 请求回调，除 convertResponse 外都在主线程调用：onStart，onSuccess 或 onError，onFinish；
 * 上传时 onProgress 报告进度
 */
public abstract class ProgressCallback<T> implements Converter<T> {

    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    /**
     * The default error handling only logs the exception.
     */
    public void onError(Response<T> response) {
        NetErrorLogger.log(response.getException());
    }

    public void onFinish() {
    }

    public void onProgress(Progress progress) {
    }
}
