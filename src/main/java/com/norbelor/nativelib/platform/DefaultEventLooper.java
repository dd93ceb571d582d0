/*
 * Runs AsyncTask objects on the main thread through a Handler bound to the main Looper, as one
 * shared instance. postDelayed wraps each task in a Runnable and records it in a map keyed by the
 * task, so a task already pending is not queued twice and cancel() can find the Runnable to
 * remove. The Runnable drops its own entry once the task ends, under the same lock that
 * postDelayed and cancel hold.
 */
package com.norbelor.nativelib.platform;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norbelor.nativelib.NativeFlags;

import java.util.WeakHashMap;

public class DefaultEventLooper extends PlatformEventLooper {

    private static final String TAG = "DefaultEventLooper";

    private final Handler handler;
    volatile WeakHashMap<AsyncTask, Runnable> tasks = new WeakHashMap<>();

    /**
     * The holder class is loaded on the first getInstance() call, so the looper and its Handler
     * are built then, and only once.
     */
    private static class InstanceHolder {
        private static DefaultEventLooper instance = new DefaultEventLooper();
    }

    public static PlatformEventLooper getInstance() {
        return InstanceHolder.instance;
    }

    private DefaultEventLooper() {
        handler = new Handler(Looper.getMainLooper());
        if(NativeFlags.getDebugFlag())
            Log.d(TAG, "Event looper init");
    }

    @Override
    public void post(AsyncTask task) {
        postDelayed(task, 0);
    }

    @Override
    public synchronized void postDelayed(final AsyncTask task, long delay) {
        if(NativeFlags.getDebugFlag())
            Log.d(TAG, "Enqueuing task " + task + "; delay: " + delay + "; tasks already in queue: " + tasks.size());
        if (tasks.containsKey(task)) {
            Log.i(TAG, "Task already queued, ignoring " + task);
            return;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                if(NativeFlags.getDebugFlag())
                    Log.d(TAG, "Running task " + task);
                // Any Throwable from a task is logged and swallowed so that one failing task does
                // not break the main thread's loop; finally still frees the map entry so the same
                // task can be posted again.
                try {
                    task.execute();
                } catch (Throwable e) {
                    Log.w(TAG, "Exception occurred during task execution", e);
                } finally {
                    if(NativeFlags.getDebugFlag())
                        Log.d(TAG, "Task finished " + task);
                    synchronized (DefaultEventLooper.this) {
                        tasks.remove(task);
                    }
                }
            }
        };
        // remember the runnable so that cancel() can remove it from the handler
        tasks.put(task, r);
        handler.postDelayed(r, delay);
    }

    @Override
    public synchronized void cancel(AsyncTask task) {
        if(NativeFlags.getDebugFlag())
            Log.d(TAG, "Cancelling task " + task);
        if (task != null) {
            Runnable r = tasks.get(task);
            if (r != null) {
                handler.removeCallbacks(r);
            }
            tasks.remove(task);
        }
    }
}
