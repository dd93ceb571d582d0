// Stand-in for the repackaged ExoPlayer 2.5 Player interface (plays through android.media.MediaPlayer).
package com.beldedor.playableads.exoplayer2;

public interface Player {
    boolean getPlayWhenReady();
}
