// Stand-in for the repackaged ExoPlayer 2.5 (obfuscated d.f = MediaSource): lists its media as windows.
package com.beldedor.playableads.exoplayer2.d;

import java.util.List;

public interface f {
    /** Appends one entry per media, with the number of windows it plays. */
    void addWindows(List<c> media, List<Integer> counts);
}
