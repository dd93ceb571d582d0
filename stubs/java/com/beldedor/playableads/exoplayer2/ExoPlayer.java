// Stand-in for the repackaged ExoPlayer 2.5 ExoPlayer interface: a(listener) adds, b(listener) removes, b() = getPlayWhenReady.
package com.beldedor.playableads.exoplayer2;

import com.beldedor.playableads.exoplayer2.source.TrackGroupArray;
import com.beldedor.playableads.exoplayer2.trackselection.TrackSelectionArray;

public interface ExoPlayer extends Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    void a(EventListener listener);

    void b(EventListener listener);

    boolean b();

    interface EventListener {
        void onTimelineChanged(Timeline timeline, Object manifest);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();

        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);
    }
}
