/*
 * Logs network errors. logError always sends the throwable's text to OcftLogger, while the full
 * stack trace goes to logcat only after setDebug(true).
 */
package com.telravo.base.net.util;

import android.util.Log;

import com.telravo.base.log.OcftLogger;

/**
 * 网络库的异常日志，debug 时打印完整堆栈
 */
public class NetErrorLogger {

    private static boolean debug;

    public static void setDebug(boolean debug) {
        NetErrorLogger.debug = debug;
    }

    public static void log(Throwable t) {
        if (debug && t != null) {
            Log.w("NetErrorLogger", t);
        }
    }

    public static void logError(Throwable t) {
        OcftLogger.error(String.valueOf(t));
        log(t);
    }
}
