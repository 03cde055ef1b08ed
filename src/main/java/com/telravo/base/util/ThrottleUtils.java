/*
 * Keeps one static click time shared by every caller, so a click anywhere throttles clicks
 * everywhere.
 */
package com.telravo.base.util;

import android.os.SystemClock;

/** Tells a click that follows the previous one too closely. */
public class ThrottleUtils {
    private static final long DEFAULT_INTERVAL = 500;
    private static long lastClickTime;

    public static boolean isRepeatedClick() {
        return isRepeatedClickWithin(DEFAULT_INTERVAL);
    }

    public static synchronized boolean isRepeatedClickWithin(long interval) {
        long now = SystemClock.elapsedRealtime();
        // A repeated click does not move lastClickTime. With clicks at 1000, 1300 and 1600 ms, the
        // one at 1300 is repeated and the one at 1600 passes, being 600 ms after 1000.
        boolean repeated = lastClickTime != 0 && now - lastClickTime < interval;
        if (!repeated) {
            lastClickTime = now;
        }
        return repeated;
    }
}
