package com.beldedor.playableads.net;

/**
 * Timeout of the first try, number of retries after it, and the factor by which each retry's
 * timeout grows.
 */
public class RetryPolicy {
    final int timeoutMs;
    final int maxRetries;
    final float backoff;

    public RetryPolicy(int timeoutMs, int maxRetries, float backoff) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoff = backoff;
    }
}
