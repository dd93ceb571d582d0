/*
 * Bridges video-player callbacks to a PlayerListener and resolves stream URLs with a
 * YouTubeExtractor. On a start callback it registers itself through a_2.a(), keeps the player only
 * by weak reference, and starts extraction on the URL. The extractor's callback hands the result
 * back to that player and reports failures. The extractor and its callback are created once and
 * reused, with their references swapped on each start. release stops the extractor and unregisters
 * the helper.
 */
package com.dalronix.recipes.ads;

import android.widget.Toast;

import com.norbelor.nativelib.vendor.YouTubeExtractor;
import com.norbelor.nativelib.vendor.YouTubeExtractorCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class YouTubePlayerHelper implements fm.jiecao.jcvideoplayer_lib.a_2.a_3, fm.jiecao.jcvideoplayer_lib.e.a_2 {
    private static final String TAG = YouTubePlayerHelper.class.getSimpleName();

    private YouTubeExtractor extractor;
    private ExtractorCallback callback;
    private PlayerListener listener;
    private WeakReference<fm.jiecao.jcvideoplayer_lib.e> playerRef;

    public static interface PlayerListener {
        void onVideoStart(String videoId);
        void onVideoPlaying(String videoId, int playPercentage);
        void onVideoComplete(String videoId);
        void onVideoStopped(String videoId);
        void onVideoError(int code, String message, String url, String videoUrl);
    }

    public void setListener(PlayerListener l) {
        listener = l;
    }

    /**
     * Static and holding only weak references, so an extraction in flight keeps neither the player
     * nor the listener alive. Results are dropped when the player is gone.
     */
    private static class ExtractorCallback extends YouTubeExtractorCallback {
        private WeakReference<PlayerListener> listenerRef;
        private WeakReference<fm.jiecao.jcvideoplayer_lib.e> playerRef;

        public ExtractorCallback(WeakReference<fm.jiecao.jcvideoplayer_lib.e> p, WeakReference<PlayerListener> l) {
            listenerRef = l;
            playerRef = p;
        }

        /**
         * Lets the reused extractor deliver results to the latest player and listener.
         */
        public void updateRefs(WeakReference<fm.jiecao.jcvideoplayer_lib.e> p, WeakReference<PlayerListener> l) {
            listenerRef = l;
            playerRef = p;
        }

        @Override
        public void onComplete(String url, boolean success, HashMap<Short, String> streams) {
            fm.jiecao.jcvideoplayer_lib.e player = null;
            if (playerRef != null) {
                player = playerRef.get();
            }

            if (player != null) {
                player.a(url, success, streams);
                // On failure, the first map entry carries the error code and message. Code -1 goes
                // to the listener along with the player's m and n fields when a listener is alive;
                // every other case shows a toast.
                if (!success) {
                    // Requires a failed result to carry at least one entry; with an empty map,
                    // next() throws NoSuchElementException.
                    Map.Entry<Short, String> first = streams.entrySet().iterator().next();
                    final short code = first.getKey();
                    String msg = streams.get(code);
                    if (code == -1 && listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onVideoError(code, msg, player.m, player.n);
                    } else {
                        Toast.makeText(player.getContext(), "Could not play the video:\n" + first.getValue()+", code:"+code,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Start callback: notifies the listener, drops the previous player, re-registers this helper,
     * then begins extraction.
     */
    @Override
    public void a(String videoId, String url, fm.jiecao.jcvideoplayer_lib.e player) {
        if (listener != null) {
            listener.onVideoStart(videoId);
        }
        if (playerRef != null && playerRef.get() != null) {
            // The callback holds this same reference object, so clearing it makes any late result
            // for the previous player get discarded.
            playerRef.clear();
        }

        fm.jiecao.jcvideoplayer_lib.a_2.a().a(this);
        playerRef = new WeakReference<>(player);
        if (extractor == null) {
            callback = new ExtractorCallback(playerRef, new WeakReference<>(listener));
            int tag = 8;
            extractor = YouTubeExtractor.createWithAutoCancellation(tag, callback);
        } else {
            // The listener is wrapped again on every start, so a listener set after the first
            // start is picked up.
            callback.updateRefs(playerRef, new WeakReference<>(listener));
        }
        extractor.start(url);
    }

    /**
     * Deliberately a no-op.
     */
    @Override
    public void a(String videoId) {

    }

    @Override
    public void b(String videoId) {
        if (listener != null) {
            listener.onVideoComplete(videoId);
        }
    }

    @Override
    public void c(String videoId) {
        if (listener != null) {
            listener.onVideoStopped(videoId);
        }
    }

    @Override
    public void a(String videoId, int playPercentage) {
        if (listener != null) {
            listener.onVideoPlaying(videoId, playPercentage);
        }
    }

    /**
     * Acts only when an extractor exists. Afterwards, the next start callback builds a new
     * extractor and callback.
     */
    public void release() {
        if (extractor != null) {
            if (callback != null) {
                callback = null;
            }
            extractor.stop();
            extractor = null;
            listener = null;
            fm.jiecao.jcvideoplayer_lib.a_2.a().a(null);
        }
    }
}
