// Stand-in for the repackaged ExoPlayer 2.5 (obfuscated f.h = FileDataSourceFactory): media are read from local files.
package com.beldedor.playableads.exoplayer2.f;

public final class h {
    public h(Object listener) {
    }
}
