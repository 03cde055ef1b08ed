/*
 * Runs an Android message loop on its own thread. run prepares the Looper and publishes it under
 * the object's lock, then sets the priority and loops. getLooper waits on that lock until the
 * Looper appears, and quit stops the loop through it.
 */
package com.ixreza.agent.android.util;

import android.os.Looper;
import android.os.Process;

public class LooperThread extends Thread {

    private Looper looper;

    private int priority = Process.THREAD_PRIORITY_DEFAULT;

    public LooperThread(String name) {
        super(name);
    }

    public LooperThread(String name, int priority) {
        super(name);
        this.priority = priority;
    }

    @Override
    public void run() {
        Process.myTid();
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        synchronized (this) {
            looper = Looper.myLooper();
            notifyAll();
        }
        Process.setThreadPriority(priority);
        Looper.loop();
    }

    public final Looper getLooper() {
        // Returns null at once if the thread was never started or has ended, and the wait loop
        // below rechecks isAlive after each wakeup.
        if (!isAlive()) {
            return null;
        }

        synchronized (this) {
            while (isAlive() && looper == null) {
                try {
                    wait();
                } catch (Throwable e) {
                }
            }
        }
        return looper;
    }

    public final boolean quit() {
        Looper looper = getLooper();
        if (looper != null) {
            looper.quit();
            return true;
        }
        return false;
    }
}
