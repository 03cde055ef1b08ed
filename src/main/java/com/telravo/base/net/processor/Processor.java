/*
 * Hook that takes a value for a request and returns the value to use instead.
 */
package com.telravo.base.net.processor;

import com.telravo.base.net.request.base.Request;

/**
 * 请求参数或请求结果的处理器，返回处理后的值
 */
public interface Processor<T> {
    T process(Request request, T t);
}
