// Stand-in for the repackaged ExoPlayer 2.5 ExoPlaybackException.
package com.beldedor.playableads.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message) {
        super(message);
    }
}
