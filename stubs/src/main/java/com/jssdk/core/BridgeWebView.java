package com.jssdk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jssdk.sdk.JsSdkConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the outside JS bridge library (com.jssdk), written from its callers: a WebView that
 * keeps the native handlers registered by name and the handlers the page registered, and carries
 * calls between them. The H5 side is played in Java (a test, or any code standing in for the page)
 * through registerPageHandler and callNativeHandler.
 */
public class BridgeWebView extends WebView {
    private static final String TAG = "JsBridge";
    private final Map<String, JsHandler> nativeHandlers = new HashMap<>();
    private final Map<String, JsHandler> pageHandlers = new HashMap<>();
    private boolean alive = true;

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    /** Forwards the page events of this view's WebViewClient to the listener. */
    public void setPageStatusListener(final PageStatusListener listener) {
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                listener.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                listener.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                listener.onReceivedResourceError(view, request, error);
                super.onReceivedError(view, request, error); // main frame: the form above
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                listener.onReceivedSslError(view, handler, error);
            }
        });
    }

    public boolean isAlive() {
        return alive;
    }

    @Override
    public void destroy() {
        alive = false;
        nativeHandlers.clear();
        pageHandlers.clear();
        super.destroy();
    }

    public void registerHandler(String name, JsHandler handler) {
        nativeHandlers.put(name, handler);
    }

    /** Calls the page's handler; a page that registered none under this name ignores the call. */
    public void callHandler(String name, String data, JsCallback callback) {
        log("native -> page " + name + ": " + data);
        JsHandler handler = pageHandlers.get(name);
        if (handler == null) {
            log("page has no handler " + name);
            return;
        }
        handler.handle(data, answer -> {
            log("page answered " + name + ": " + answer);
            if (callback != null) {
                callback.call(answer);
            }
        });
    }

    /** The page's side: registers an H5 handler that native code reaches through callHandler. */
    public void registerPageHandler(String name, JsHandler handler) {
        pageHandlers.put(name, handler);
    }

    /**
     * The page's side: calls the native handler registered under name and returns what it
     * answered through its JsCallback before returning, or null when it gave no answer.
     */
    public String callNativeHandler(String name, String data) {
        log("page -> native " + name + ": " + data);
        JsHandler handler = nativeHandlers.get(name);
        if (handler == null) {
            throw new IllegalArgumentException("no native handler " + name);
        }
        final String[] answer = new String[1];
        handler.handle(data, result -> answer[0] = result);
        return answer[0];
    }

    private void log(String message) {
        if (JsSdkConfig.isDebug()) {
            Log.d(TAG, message);
        }
    }
}
