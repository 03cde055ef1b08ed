package com.jssdk.sdk;

/**
 * Stand-in for the outside JS bridge library (com.jssdk), written from its callers: the debug
 * switch, which logs every message that crosses the bridge.
 */
public class JsSdkConfig {
    private static boolean debug;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static boolean isDebug() {
        return debug;
    }
}
