// Stand-in for Google Mobile Ads' VideoController: a test ad asked for as a video carries a plain one, five seconds long, that plays once the ad is bound to a view with a MediaView; its end is posted on the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class VideoController {
    private static final long LENGTH_MS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final boolean video;
    private VideoLifecycleCallbacks callbacks;
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            if (callbacks != null) {
                callbacks.onVideoEnd();
            }
        }
    };

    public VideoController(boolean video) {
        this.video = video;
    }

    public boolean hasVideoContent() {
        return video;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** Plays the video from its start; the callbacks set when it ends hear of it. */
    public void play() {
        if (video) {
            handler.removeCallbacks(end);
            handler.postDelayed(end, LENGTH_MS);
        }
    }

    /** Stops the video where it is; it does not end. */
    public void pause() {
        handler.removeCallbacks(end);
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
