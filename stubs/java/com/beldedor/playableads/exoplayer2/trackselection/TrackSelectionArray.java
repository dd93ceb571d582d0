// Stand-in for the repackaged ExoPlayer 2.5 trackselection.TrackSelectionArray (only its type is named).
package com.beldedor.playableads.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
