/*
 * A single shared instance forwards each foreground/background change to at most one listener.
 * setListener replaces any earlier listener, and changes reported while none is set are dropped.
 */
package com.telravo.base.activity;

/**
 * Passes the app's foreground/background changes (from ActivityLifecycleCallback) to one listener.
 */
public class BackgroundMonitor {
    private static final BackgroundMonitor instance = new BackgroundMonitor();
    private BackgroundListener listener;

    public static BackgroundMonitor getInstance() {
        return instance;
    }

    public void setListener(BackgroundListener listener) {
        this.listener = listener;
    }

    public void notifyStateChanged(boolean foreground) {
        // Calls the listener on the thread that reports the change.
        if (listener != null) {
            listener.onStateChanged(foreground);
        }
    }

    public interface BackgroundListener {
        void onStateChanged(boolean foreground);
    }
}
