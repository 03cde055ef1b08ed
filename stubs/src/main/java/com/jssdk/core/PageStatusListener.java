package com.jssdk.core;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * Stand-in for the outside JS bridge library (com.jssdk), written from its callers: the page
 * events that BridgeWebView forwards from its WebViewClient.
 */
public interface PageStatusListener {
    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    /** A main-frame load failed. */
    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    /** Any load failed, main frame or sub-resource. */
    void onReceivedResourceError(WebView view, WebResourceRequest request, WebResourceError error);

    void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
}
