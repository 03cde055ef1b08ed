/*
 * Starts the app the way Robolectric launches it, then checks the splash-to-login handover and
 * that an uncaught exception ends up in a crash log file. open() resolves an intent to its
 * activity class, builds it through setup() and prints the view tree under the content view via
 * print(). The splash test feeds open() first the launcher intent and then the intent the splash
 * started. ApiServer is started before each test.
 */
package com.telravo.repairedoutside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telravo.base.log.CrashReporter;
import standin.api.ApiServer;
import com.telravo.repairedoutside.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The app's start, as a user starts it: HomeApplication, then the manifest's launcher activity.
 * Also the README's start command: it prints the views of each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void startServer() throws Exception {
        ApiServer.start();
    }

    @Test
    public void splashHandsOverToLoginScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The application class comes from the manifest, so this checks that HomeApplication is
        // wired in there.
        assertTrue(app instanceof HomeApplication);
        Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The splash layout's root is the first child of the content frame.
        assertEquals(R.id.rl_splash, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0).getId());

        // Advances the main looper's clock by three seconds, so the splash's delayed handover runs
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        Activity login = open(shadowOf(splash).getNextStartedActivity());

        assertEquals(LoginActivity.class, login.getClass());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
        assertEquals("登录", ((TextView) login.findViewById(R.id.btn_login)).getText().toString());
        assertEquals("请输入手机号", ((TextView) login.findViewById(R.id.et_account)).getHint().toString());
    }

    @Test
    public void crashAfterStartIsWrittenToCrashLog() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Application start installed a CrashReporter as the default handler; it is kept here so
        // it can be invoked directly below.
        assertTrue(handler instanceof CrashReporter);
        // Other Robolectric sandboxes of this JVM installed their own CrashReporter before: start a fresh chain.
        Thread.setDefaultUncaughtExceptionHandler(null);
        CrashReporter.getInstance().init(RuntimeEnvironment.getApplication(), false);
        // Calls the handler directly, as the runtime would for an uncaught exception, without
        // ending the test thread.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        File[] logs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash").listFiles();
        // Exactly one log file is expected in the app's files/crash folder.
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        // The log text is passed as the failure message, so a mismatch shows what was actually
        // written.
        assertTrue(log, log.contains("java.lang.IllegalStateException: boom"));
    }

    private static Activity open(Intent intent) throws Exception {
        // Only the component's class name is used for the lookup; the intent itself is passed on,
        // so its extras reach the activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Screen " + type.getSimpleName() + ":");
        print(activity.findViewById(android.R.id.content), "  ");
        return activity;
    }

    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Entry names are looked up only for views that have an id, since NO_ID names no resource.
        if (view.getId() != View.NO_ID) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        // Buttons and edit fields are TextView subclasses, so they also print their text and any
        // hint.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            line.append(" text=\"").append(text.getText()).append('"');
            if (text.getHint() != null) {
                line.append(" hint=\"").append(text.getHint()).append('"');
            }
        }
        System.out.println(line);
        // Depth-first: each child prints right after its parent, indented two more spaces.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
