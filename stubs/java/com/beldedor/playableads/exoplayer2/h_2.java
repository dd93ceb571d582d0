// Stand-in for the repackaged ExoPlayer 2.5 (obfuscated h_2 = ExoPlayerFactory).
package com.beldedor.playableads.exoplayer2;

import android.content.Context;

import com.beldedor.playableads.exoplayer2.e.b_2;

public final class h_2 {
    private h_2() {
    }

    /** newSimpleInstance(context, trackSelector). */
    public static s a(Context context, b_2 trackSelector) {
        return new s(context);
    }
}
