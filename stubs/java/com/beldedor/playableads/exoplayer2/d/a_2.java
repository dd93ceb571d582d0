// Stand-in for the repackaged ExoPlayer 2.5 (obfuscated d.a_2 = ConcatenatingMediaSource): plays its sources in turn.
package com.beldedor.playableads.exoplayer2.d;

import java.util.List;

public final class a_2 implements f {
    private final f[] sources;

    public a_2(f... sources) {
        this.sources = sources;
    }

    @Override
    public void addWindows(List<c> media, List<Integer> counts) {
        for (f source : sources) {
            source.addWindows(media, counts);
        }
    }
}
