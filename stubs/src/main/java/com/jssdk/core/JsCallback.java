package com.jssdk.core;

/**
 * Stand-in for the outside JS bridge library (com.jssdk), written from its callers: the answer
 * channel of one bridge call.
 */
public interface JsCallback {
    void call(String data);
}
