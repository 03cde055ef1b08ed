/*
 * Routes every uncaught exception in the process to a listener. Building it installs it as the
 * default handler, and with a null listener exceptions are dropped without any action.
 */
package com.telravo.repairedoutside;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public CrashHandler(OnCrashListener listener) {
        Thread.setDefaultUncaughtExceptionHandler(this);
        this.listener = listener;
    }

    OnCrashListener listener;

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (listener != null) {
            listener.onUncaughtException(t, e);
        }
    }

    public interface OnCrashListener {
        void onUncaughtException(Thread t, Throwable e);
    }
}
