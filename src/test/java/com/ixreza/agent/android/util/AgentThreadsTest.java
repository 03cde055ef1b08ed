/*
 * Checks two threading helpers. BlockingResultTask runs a supplier and waits up to its timeout for
 * the result. LooperThread gives its Looper only after start and can then be quit.
 */
package com.ixreza.agent.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AgentThreadsTest {

    @Test
    public void blockingTaskGivesItsResultButWaitsNoLongerThanTheTimeout() throws Exception {
        BlockingResultTask quick = new BlockingResultTask(5000, () -> "done");
        quick.startAndWait();
        assertEquals("done", quick.getResult());

        CountDownLatch release = new CountDownLatch(1);
        // The supplier blocks on a latch for up to 10 s while the task waits only 100 ms, so
        // startAndWait must return early with a null result.
        BlockingResultTask slow = new BlockingResultTask(100, () -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            return "late";
        });
        long start = System.nanoTime();
        slow.startAndWait();
        // A 5 s bound leaves wide room above the 100 ms timeout, yet it still fails if the wait
        // had followed the supplier's 10 s block.
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(5));
        assertNull(slow.getResult());
        // Releasing the latch lets the background supplier finish instead of lingering for 10 s.
        release.countDown();
    }

    @Test
    public void looperThreadGivesItsLooperAndQuits() throws Exception {
        LooperThread thread = new LooperThread("looper-test");
        // Before start there is no looper, and quit returns false because there is nothing to
        // quit.
        assertNull(thread.getLooper());
        assertFalse(thread.quit());
        thread.start();
        Looper looper = thread.getLooper();
        // After start, getLooper gives a looper owned by this very thread, and quit then returns
        // true and lets the thread end.
        assertSame(thread, looper.getThread());
        assertTrue(thread.quit());
        thread.join(5000);
        assertFalse(thread.isAlive());
    }
}
