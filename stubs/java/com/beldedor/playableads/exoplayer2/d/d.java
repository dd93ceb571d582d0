// Stand-in for the repackaged ExoPlayer 2.5 (obfuscated d.d = LoopingMediaSource): repeats a source loopCount times.
package com.beldedor.playableads.exoplayer2.d;

import java.util.List;

public final class d implements f {
    private final f source;
    private final int loopCount;

    public d(f source, int loopCount) {
        this.source = source;
        this.loopCount = loopCount;
    }

    @Override
    public void addWindows(List<c> media, List<Integer> counts) {
        int from = counts.size();
        source.addWindows(media, counts);
        for (int i = from; i < counts.size(); i++) {
            counts.set(i, counts.get(i) * loopCount);
        }
    }
}
