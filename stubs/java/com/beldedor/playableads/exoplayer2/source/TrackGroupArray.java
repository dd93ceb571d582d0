// Stand-in for the repackaged ExoPlayer 2.5 source.TrackGroupArray (only its type is named).
package com.beldedor.playableads.exoplayer2.source;

public final class TrackGroupArray {
}
