// Stand-in for the repackaged ExoPlayer 2.5 (obfuscated g_2 = ExoPlayer, the type ScenePlayer hands out).
package com.beldedor.playableads.exoplayer2;

public interface g_2 extends ExoPlayer {
}
