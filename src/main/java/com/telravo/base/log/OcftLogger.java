/*
 * Static logger whose init sets the logcat tag and whether anything is written. Until init runs,
 * enabled is false and every call is dropped.
 */
package com.telravo.base.log;

import android.util.Log;

/**
 * The app's logger: logcat under one tag, written only while enabled (debug builds).
 */
public class OcftLogger {
    private static String tag = "OcftLogger";
    private static boolean enabled;

    public static void init(String logTag, boolean debug) {
        // A null tag keeps the current one.
        if (logTag != null) {
            tag = logTag;
        }
        enabled = debug;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void verbose(String msg) {
        // String.valueOf writes a null message as the text null.
        if (enabled) Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        if (enabled) Log.e(tag, String.valueOf(msg));
    }
}
