package com.pingan.papush.push.task;

/**
 * Ready once the device is registered with the push server; setting calls wait for it.
 */
public class ThreadGuard {
    private static volatile boolean ready;

    public static boolean isReady() {
        return ready;
    }

    public static void setReady(boolean isReady) {
        ready = isReady;
    }
}
