/*
 * Tracks activities for the whole app. Create and destroy events keep ActivityStack in step, and a
 * count of started activities decides when the app has gone to the background or come back. Each
 * change is posted to a main-thread Handler with a 200 ms delay. It reaches BackgroundMonitor only
 * if ActivityStack still counts a live activity when the message runs. Resume and pause are only
 * logged, and only while OcftLogger.isEnabled() is true.
 */
package com.telravo.base.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.telravo.base.log.OcftLogger;

public class ActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {
    private final String TAG = "ActivityLifecycleCallback";
    /**
     * Starts true, so the first activity's start sends no foreground message.
     */
    private boolean isForeground = true;
    /**
     * Number of activities between onStart and onStop; zero means nothing is visible.
     */
    private int startedCount = 0;
    // 100: app came back to the foreground, 101: app went to the background
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Drops the message when no undestroyed activity remains at that moment, so a
            // background report is skipped if the last activity was destroyed within the delay.
            if (ActivityStack.getInstance().getActivityCount() != 0) {
                switch (msg.what) {
                    case 100:
                        BackgroundMonitor.getInstance().notifyStateChanged(true);
                        break;
                    case 101:
                        BackgroundMonitor.getInstance().notifyStateChanged(false);
                }

            }
        }
    };

    public ActivityLifecycleCallback() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        ActivityStack.getInstance().push(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Switching from A to B starts B (count 2) before A stops (count 1), so the count never
        // reaches zero and no message is sent.
        ++this.startedCount;
        if (!this.isForeground) {
            this.isForeground = true;
            // Queued messages are never cancelled, so a fast background-then-foreground switch
            // delivers 101 and then 100, in that order.
            this.handler.sendEmptyMessageDelayed(100, 200L);
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (OcftLogger.isEnabled()) {
            Log.d("LifeCycle", activity.getComponentName() + " Resumed");
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (OcftLogger.isEnabled()) {
            Log.d("LifeCycle", activity.getComponentName() + " Paused");
        }

    }

    @Override
    public void onActivityStopped(Activity activity) {
        --this.startedCount;
        // Reaching zero marks the background, for example when Home is pressed with one activity
        // open (count 1 to 0).
        if (!this.hasStartedActivities()) {
            this.isForeground = false;
            this.handler.sendEmptyMessageDelayed(101, 200L);
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Finds nothing if finishAll has already cleared the stack.
        ActivityStack.getInstance().remove(activity);
    }

    private boolean hasStartedActivities() {
        return this.startedCount > 0;
    }
}
