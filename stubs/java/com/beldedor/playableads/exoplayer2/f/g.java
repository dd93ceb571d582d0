// Stand-in for the repackaged ExoPlayer 2.5 (obfuscated f.g = DefaultBandwidthMeter); local files need no measuring.
package com.beldedor.playableads.exoplayer2.f;

public final class g {
}
