package com.telravo.base.net;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;


import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Test support: the started app, and waiting for callbacks that the HTTP library posts to the
 * main looper.
 */
public final class Await {

    /** The app as HomeApplication started it (ConfigManager, AppContext, HttpManager). */
    public static Application startApp() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until condition holds (and what a worker posted with it), letting background threads work. */
    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean held = condition.getAsBoolean();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (held) return;
        }
        throw new AssertionError("timed out");
    }
}
