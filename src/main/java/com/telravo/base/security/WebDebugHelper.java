package com.telravo.base.security;

import android.webkit.WebView;

/**
 * Turns off remote debugging of the app's WebViews.
 */
public class WebDebugHelper {

    public static void disableDebugging() {
        WebView.setWebContentsDebuggingEnabled(false);
    }
}
