/*
 * Runs a ResultCallable from run() and lets the caller block until the value is stored or a
 * timeout passes. run stores the computed value and then counts down a one-shot latch, while
 * startAndWait calls start and awaits that latch. getResult reads the stored value afterwards, and
 * it can still be null if the timeout ran out first.
 */
package com.ixreza.agent.android.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class BlockingResultTask extends AgentThread {

    private CountDownLatch latch = null;
    private ResultCallable task = null;
    private int timeoutMs = 500;

    Object result = null;

    private BlockingResultTask(int timeoutMs, String threadName, ResultCallable task, CountDownLatch latch) {
        super(threadName);
        this.latch = latch;
        this.task = task;
        // A timeout of zero or less keeps the default of 500 ms.
        if (timeoutMs > 0) {
            this.timeoutMs = timeoutMs;
        }
    }

    public BlockingResultTask(int timeoutMs, ResultCallable task) {
        this(timeoutMs, "CDL", task, new CountDownLatch(1));
    }

    /**
     * Starts the thread and waits up to the timeout for the result.
     */
    public final void startAndWait() {
        try {
            start();
            if (latch != null && latch.getCount() > 0) {
                latch.await(timeoutMs, TimeUnit.MILLISECONDS);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void run() {
        if (task != null) {
            result = task.compute();
        }
        if (latch != null)
            latch.countDown();
    }

    public final Object getResult() {
        return result;
    }

}
