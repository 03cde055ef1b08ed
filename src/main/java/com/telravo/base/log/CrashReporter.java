package com.telravo.base.log;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Crash reporting outside the test environment: an uncaught exception is written to
 * files/crash/crash-&lt;millis&gt;.log and then handed on to the handler that was there before.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private static final CrashReporter instance = new CrashReporter();
    private File crashDir;
    private boolean debug;
    private Thread.UncaughtExceptionHandler previous;

    public static CrashReporter getInstance() {
        return instance;
    }

    /** debug also logs each crash through OcftLogger. */
    public void init(Context context, boolean debug) {
        this.crashDir = new File(context.getFilesDir(), "crash");
        this.debug = debug;
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            this.previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        crashDir.mkdirs();
        PrintWriter out = null;
        try {
            out = new PrintWriter(new FileWriter(new File(crashDir, "crash-" + System.currentTimeMillis() + ".log")));
            out.println("thread: " + t.getName());
            e.printStackTrace(out);
        } catch (Exception ignored) {
            // Nothing more can be done while the process is crashing.
        } finally {
            if (out != null) {
                out.close();
            }
        }
        if (debug) {
            OcftLogger.error("crash in " + t.getName() + ": " + e);
        }
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}
