package com.pingan.papush.push.util;

/**
 * Whether a tap on a push notification opens the app with the message's extras.
 */
public class PushClickHelper {
    private static final PushClickHelper instance = new PushClickHelper();
    private volatile boolean enabled;

    public static PushClickHelper getInstance() {
        return instance;
    }

    public void enable() {
        enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
