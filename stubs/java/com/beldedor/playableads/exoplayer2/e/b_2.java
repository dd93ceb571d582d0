// Stand-in for the repackaged ExoPlayer 2.5 (obfuscated e.b_2 = DefaultTrackSelector); MediaPlayer picks its own tracks.
package com.beldedor.playableads.exoplayer2.e;

public final class b_2 {
}
