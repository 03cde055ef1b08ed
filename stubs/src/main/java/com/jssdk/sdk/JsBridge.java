package com.jssdk.sdk;

import com.jssdk.core.BridgeWebView;
import com.jssdk.core.JsCallback;
import com.jssdk.core.JsHandler;

/**
 * Stand-in for the outside JS bridge library (com.jssdk), written from its callers: registers
 * native handlers on a BridgeWebView and calls the handlers its page registered.
 */
public class JsBridge {

    public static void registerHandler(BridgeWebView webView, String name, JsHandler handler) {
        webView.registerHandler(name, handler);
    }

    public static void callHandler(BridgeWebView webView, String name, String data, JsCallback callback) {
        webView.callHandler(name, data, callback);
    }
}
