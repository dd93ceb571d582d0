/*
 * Holds one request for ResourceManager.add: the URL, an optional body and two optional listeners.
 * Its default policy is a 60-second timeout, no retries and a backoff factor of 1.
 */
package com.beldedor.playableads.net;

/**
 * A text request: GET without a body, POST with one. The listeners may be null.
 */
public class HttpRequest {
    final String url;
    final String body;
    final HttpClient.SuccessListener<String> successListener;
    final HttpClient.ErrorListener errorListener;
    /**
     * Replace this through setRetryPolicy before calling add, since add's task reads it only when
     * the task runs.
     */
    RetryPolicy retryPolicy = new RetryPolicy(60 * 1000, 0, 1f);

    public HttpRequest(String url, HttpClient.SuccessListener<String> successListener,
            HttpClient.ErrorListener errorListener) {
        this(url, null, successListener, errorListener);
    }

    public HttpRequest(String url, String body, HttpClient.SuccessListener<String> successListener,
            HttpClient.ErrorListener errorListener) {
        this.url = url;
        this.body = body;
        this.successListener = successListener;
        this.errorListener = errorListener;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }
}
