package com.telravo.base.net;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;


import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Test support: the started app, and waiting for callbacks that the HTTP library posts to the
 * main looper.
 */
public final class Await {

    /** The app as HomeApplication started it (ConfigManager, AppContext, HttpManager). */
    public static Application startApp() {
        return RuntimeEnvironment.getApplication();
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
