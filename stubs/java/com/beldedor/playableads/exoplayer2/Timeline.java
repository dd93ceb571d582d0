// Stand-in for the repackaged ExoPlayer 2.5 Timeline (only its type is named).
package com.beldedor.playableads.exoplayer2;

public final class Timeline {
}
