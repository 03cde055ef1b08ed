package com.jssdk.core;

/**
 * Stand-in for the outside JS bridge library (com.jssdk), written from its callers: a handler
 * registered under a name, on the native side or on the page's side.
 */
public interface JsHandler {
    void handle(String data, JsCallback callback);
}
