// Stand-in for the repackaged ExoPlayer 2.5 (obfuscated d.c = ExtractorMediaSource): one media file, one window.
package com.beldedor.playableads.exoplayer2.d;

import android.net.Uri;
import android.os.Handler;

import java.util.List;

public final class c implements f {
    public final Uri uri;

    public c(Uri uri, Object dataSourceFactory, Object extractorsFactory, Handler handler, Object listener) {
        this.uri = uri;
    }

    @Override
    public void addWindows(List<c> media, List<Integer> counts) {
        media.add(this);
        counts.add(1);
    }
}
