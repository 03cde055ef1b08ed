/*
 * Runs delayed and repeating SDK tasks one at a time on a single shared daemon thread named
 * papush-task. The returned future lets the caller cancel the task.
 */
package com.pingan.papush.push.task;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's background thread: delayed and repeated tasks.
 */
public class TaskScheduler {
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "papush-task");
            // A daemon thread does not keep the process's JVM alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static ScheduledFuture<?> schedule(Runnable task, long delayMs) {
        return executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    public static ScheduledFuture<?> repeat(Runnable task, long periodMs) {
        // The first run comes after periodMs, and each later run starts periodMs after the
        // previous one ends.
        return executor.scheduleWithFixedDelay(task, periodMs, periodMs, TimeUnit.MILLISECONDS);
    }
}
