/*
 * Turns a raw OkHttp response into the result type T.
 */
package com.telravo.base.net.convert;

/**
 * 把网络响应转换为需要的类型，在子线程中执行
 */
public interface Converter<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;
}
