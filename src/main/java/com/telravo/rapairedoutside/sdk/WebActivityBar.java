/*
 * Shows one URL in a WebView under BaseActivity's title bar. The title, URL and undo flag travel
 * as intent extras and are read back in onCreate.
 */
package com.telravo.rapairedoutside.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web page (the agreements) under the title bar with the given title. With undo, the back key
 * first steps back through the page's history.
 */
public class WebActivityBar extends BaseActivity {
    private WebView webView;
    private boolean undo;

    public static void startWebActivityWithTitle(Context context, String url, String title) {
        startWebActivityWithUndo(context, url, title, false);
    }

    public static void startWebActivityWithUndo(Context context, String url, String title, boolean undo) {
        Intent intent = new Intent(context, WebActivityBar.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("undo", undo);
        // A non-Activity context has no task to start into, so NEW_TASK is needed there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void onRightClick() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate builds the title bar and content layout, so setTitleText and findViewById
        // work only after it.
        super.onCreate(savedInstanceState);
        setTitleText(getIntent().getStringExtra("title"));
        undo = getIntent().getBooleanExtra("undo", false);
        webView = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // With undo false, the back key always leaves the screen, even when the page has history.
        if (undo && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
