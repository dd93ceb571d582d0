/*
 * Checks that UiThread.postDelayed, called from a worker thread, runs a task on the main looper's
 * thread only once its delay has passed, and that removeCallbacks stops a pending task. The main
 * looper is advanced by hand through its Robolectric shadow, so no task runs before idleFor.
 */
package com.norbelor.lib.thread;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UiThreadTest {

    @Test
    public void runsOnTheMainThreadAfterTheDelayUnlessRemoved() throws Exception {
        final List<Thread> ran = new ArrayList<>();
        final Runnable kept = new Runnable() {
            @Override
            public void run() {
                ran.add(Thread.currentThread());
            }
        };
        final Runnable removed = new Runnable() {
            @Override
            public void run() {
                ran.add(null);
            }
        };
        // Posted from a worker thread, as the callers may do.
        final Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                UiThread.postDelayed(kept, 1000);
                UiThread.postDelayed(removed, 500);
            }
        });
        worker.start();
        // Joining ensures both posts have happened before removeCallbacks runs, so the removal
        // cannot come before the post.
        worker.join();
        UiThread.removeCallbacks(removed);

        // At 999 ms, kept (1000 ms) is not due yet, but removed (500 ms) would have been. A count
        // of zero therefore shows that the removal worked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(0, ran.size());
        // One more millisecond reaches 1000 ms, so kept runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, ran.size());
        assertEquals(Looper.getMainLooper().getThread(), ran.get(0));
    }
}
