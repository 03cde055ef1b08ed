package com.telravo.base.net;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.telravo.repairedoutside.ConfigManager;
import com.telravo.repairedoutside.EnvConfig;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Test support: the app's start as HomeApplication runs it, and waiting for callbacks that the
 * HTTP library posts to the main looper.
 */
public final class Await {

    public static Application startApp() {
        Application app = RuntimeEnvironment.getApplication();
        ConfigManager.getInstance().init(app, null, EnvConfig.useTestEnv(), EnvConfig.isDebug(), EnvConfig.isEncrypt());
        return app;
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
