package com.beldedor.playableads.net;

/**
 * A request that failed after all its retries.
 */
public class NetworkException extends Exception {
    public NetworkException(String message) {
        super(message);
    }
}
