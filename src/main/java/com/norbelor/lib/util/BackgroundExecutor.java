/*
 * Runs each submitted task one after another, in submission order, on a single shared thread named
 * after this class.
 */
package com.norbelor.lib.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BackgroundExecutor {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(final Runnable r) {
            return new Thread(r, BackgroundExecutor.class.getSimpleName());
        }
    });

    public static void execute(final Runnable r) {
        EXECUTOR.execute(r);
    }
}
