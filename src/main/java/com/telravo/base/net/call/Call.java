/*
 * Runs one request either synchronously, returning the Response, or asynchronously, reporting
 * through a ProgressCallback.
 */
package com.telravo.base.net.call;

import com.telravo.base.net.callback.ProgressCallback;
import com.telravo.base.net.model.Response;
import com.telravo.base.net.request.base.Request;

public interface Call<T> {

    /** 执行同步请求 */
    Response<T> execute() throws Exception;

    /** 执行异步请求 */
    void enqueue(ProgressCallback<T> callback);

    Request getRequest();
}
