// Stand-in for the repackaged ExoPlayer 2.5 (obfuscated b.a.d = DefaultExtractorsFactory); MediaPlayer extracts itself.
package com.beldedor.playableads.exoplayer2.b.a;

public final class d {
}
