package com.telravo.base.net.callback;

/**
 * 与 JsonCallback 相同：响应体按子类声明的泛型类型解析
 */
public abstract class ResponseCallback<T> extends JsonCallback<T> {
}
