/*
 * Runs requests on a lazily created pool of two worker threads. add fetches text with retries as
 * the request's RetryPolicy says, and addResource downloads one file in a single try. Each reports
 * to its request's listener on the worker thread. release shuts the pool down, and execute creates
 * a fresh pool for the next request.
 */
package com.beldedor.playableads.net;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The request queue: each request runs on a worker thread and is retried as its RetryPolicy says;
 * listeners are called on that worker thread.
 */
public final class ResourceManager {
    private static ResourceManager instance;
    private ExecutorService workers;

    private ResourceManager() {
    }

    public static synchronized ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    public void add(final HttpRequest request) {
        execute(new Runnable() {
            @Override
            public void run() {
                RetryPolicy policy = request.retryPolicy;
                // The timeout grows by timeout times backoff after each failure. For example,
                // 60000 ms with backoff 1 becomes 120000 and then 240000, and the float is cast to
                // int for each try.
                float timeout = policy.timeoutMs;
                IOException last = null;
                // The loop runs maxRetries + 1 times, so the default policy with 0 retries makes
                // exactly one attempt.
                for (int i = 0; i <= policy.maxRetries; i++) {
                    try {
                        String result = HttpClient.fetch(request.url, request.body, (int) timeout);
                        if (request.successListener != null) {
                            request.successListener.onSuccess(result);
                        }
                        // Returning here skips the error listener. An exception thrown by the
                        // success listener is not an IOException, so it is not caught and no retry
                        // follows.
                        return;
                    } catch (IOException e) {
                        last = e;
                        timeout += timeout * policy.backoff;
                    }
                }
                if (request.errorListener != null) {
                    request.errorListener.onError(new NetworkException(String.valueOf(last)));
                }
            }
        });
    }

    public void addResource(final ResourceRequest request) {
        execute(new Runnable() {
            @Override
            public void run() {
                // A null or empty ext gives just the name; for example, name "ad12" with ext "zip"
                // gives "ad12.zip".
                String fileName = TextUtils.isEmpty(request.ext) ? request.name : request.name + "." + request.ext;
                File file = new File(request.path, fileName);
                try {
                    // Downloads always use a 60-second timeout and no retries, since
                    // ResourceRequest carries no RetryPolicy.
                    long size = HttpClient.download(request.url, file, 60 * 1000);
                    ResourceInfo info = new ResourceInfo();
                    info.path = file.getAbsolutePath();
                    info.name = request.name;
                    info.size = String.valueOf(size);
                    if (request.successListener != null) {
                        request.successListener.onSuccess(info);
                    }
                } catch (IOException e) {
                    if (request.errorListener != null) {
                        request.errorListener.onError(new NetworkException(e.toString()));
                    }
                }
            }
        });
    }

    /**
     * Stops the workers; requests still queued are dropped. The next request starts new workers.
     */
    public synchronized void release() {
        if (workers != null) {
            // shutdownNow interrupts running tasks and drops queued ones, and nulling the field
            // makes execute start a new pool.
            workers.shutdownNow();
            workers = null;
        }
    }

    /**
     * Synchronized with release, so no task is handed to a pool that release has shut down but not
     * yet cleared.
     */
    private synchronized void execute(Runnable task) {
        if (workers == null) {
            workers = Executors.newFixedThreadPool(2);
        }
        workers.execute(task);
    }
}
