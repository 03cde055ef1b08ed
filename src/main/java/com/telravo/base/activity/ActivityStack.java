/*
 * Keeps soft references to the app's activities in creation order, fed by
 * ActivityLifecycleCallback, so they can be counted, looked up and finished together. The garbage
 * collector may clear a reference, so every reader skips entries whose activity is gone. Cleared
 * entries are dropped only by finishAll.
 */
package com.telravo.base.activity;

import android.app.Activity;

import java.lang.ref.SoftReference;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.Stack;

public class ActivityStack {
    private static ActivityStack instance;
    /**
     * The top of the stack is the most recently created activity.
     */
    private Stack<SoftReference<Activity>> stack = new Stack();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }

        return instance;
    }

    public void push(Activity activity) {
        this.stack.push(new SoftReference(activity));
    }

    /**
     * Compares by identity. The loop returns right after stack.remove, so the iterator is never
     * advanced after the change. Returns null if no match is found or the reference has been
     * cleared.
     */
    public Activity remove(Activity activity) {
        Iterator iterator = this.stack.iterator();

        while (iterator.hasNext()) {
            SoftReference<Activity> ref = (SoftReference) iterator.next();
            Activity act = ref.get();
            if (act != null && act == activity) {
                this.stack.remove(ref);
                return act;
            }
        }

        return null;
    }

    /**
     * peek throws EmptyStackException on an empty stack, and that case is caught and returns null.
     * Null also comes back when the top reference is cleared, even if lower entries are still
     * live.
     */
    public Activity getTopActivity() {
        try {
            SoftReference<Activity> activityRef = this.stack.peek();
            if (activityRef.get() != null) {
                return activityRef.get();
            }
        } catch (EmptyStackException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Skips activities already destroyed or finishing, then clears every entry, cleared references
     * included. Later onActivityDestroyed calls find nothing to remove.
     */
    public void finishAll() {
        Iterator iterator = this.stack.iterator();

        while (iterator.hasNext()) {
            SoftReference<Activity> ref = (SoftReference) iterator.next();
            Activity activity = ref.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                activity.finish();
            }
        }

        this.stack.clear();
    }

    /**
     * Activities that are finishing but not yet destroyed still count.
     */
    public int getActivityCount() {
        int count = 0;
        Iterator iterator = this.stack.iterator();

        while (iterator.hasNext()) {
            SoftReference<Activity> ref = (SoftReference) iterator.next();
            Activity activity = ref.get();
            if (activity != null && !activity.isDestroyed()) {
                ++count;
            }
        }

        return count;
    }
}
