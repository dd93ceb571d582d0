/*
 * Starts tasks on threads in three ways: a named daemon thread, a numbered thread at background
 * priority, or one shared worker thread that runs pool tasks one at a time in the order they
 * arrive. One instance is created lazily and shared.
 */
package com.norbelor.nativelib.platform;

import android.os.Process;
import android.util.Log;

import com.norbelor.nativelib.NativeFlags;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class DefaultThreadFactory extends PlatformThreadFactory {
    private static final String TAG = "DefaultThreadFactory";
    /**
     * A single-thread executor queues every startFromPool task and runs each on the same thread,
     * named after TAG.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, TAG);
        }
    });
    private AtomicInteger threadCounter = new AtomicInteger(0);

    /**
     * The holder class is initialised on the first call, which creates the instance once without
     * explicit locking.
     */
    public static PlatformThreadFactory getInstance(){
        return SingletonHolder.instance;
    }

    private DefaultThreadFactory(){

    }

    @Override
    public void startDaemon(String threadName, final AsyncTask task) {
        if(NativeFlags.getDebugFlag())
            Log.d(TAG, "Starting daemon " + threadName + "...");

        Thread daemon = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Daemon thread started: " + Thread.currentThread().getName());
                try {
                    task.execute();
                } finally {
                    Log.i(TAG,"Daemon thread stopped: " + Thread.currentThread().getName());
                }
            }
        });
        // With a null name the thread keeps its default name.
        if(null != threadName)
            daemon.setName(threadName);

        // As a daemon, the thread does not keep the JVM alive after other threads finish.
        daemon.setDaemon(true);
        daemon.start();
    }

    @Override
    public void startBackground(String threadName, final AsyncTask task) {
        // The threadName argument is not used; threads are named "CPP thread #1", "CPP thread #2"
        // and so on from the counter.
        int index = threadCounter.incrementAndGet();
        final String tn = "CPP thread #" + index;
        if(NativeFlags.getDebugFlag())
            Log.d(TAG, "Starting background " + tn + "...");

        Thread backgroundThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // setThreadPriority changes the calling thread, so it must run inside run() to
                // affect the new thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                Log.i(TAG, "Started " + Thread.currentThread().getName());
                try {
                    task.execute();
                } finally {
                    Log.i(TAG, "Stopped " + Thread.currentThread().getName());
                }
            }
        });
        backgroundThread.setName(tn);
        backgroundThread.start();
    }

    @Override
    public void startFromPool(final AsyncTask task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        });
    }

    private static class SingletonHolder{
        private static DefaultThreadFactory instance = new DefaultThreadFactory();
    }
}
