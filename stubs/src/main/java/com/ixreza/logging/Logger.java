package com.ixreza.logging;

import android.util.Log;

/** Stand-in for the monitoring agent's logger (not served by any registry), over android.util.Log. */
public class Logger {
    private static final String TAG = "IxreZa";

    public void debug(String message) {
        Log.d(TAG, message);
    }

    public void error(String message) {
        Log.e(TAG, message);
    }

    public void logException(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
