/*
 * Plays a video in a WebView by loading a generated page that builds an iframe player and reports
 * its events through a Java object registered as "PlayerBridge". Bridge methods run on a WebView
 * thread and post onto a main-thread handler, so the flags and callback are only touched there.
 * play before the player is ready is queued in playRequested and run by onReady; pause cancels it.
 * release drops the callback, pending posts and page, and loadVideo resets all state for a new id.
 */
package com.dalronix.recipes.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays a YouTube video id in a WebView through the YouTube iframe player, and reports the
 * player's events to a {@link PlayerCallback}.
 */
public class YoutubePlayerView extends WebView {

    /**
     * NONE stands for both "nothing loaded" and any state code toState does not know.
     */
    public enum PlayerState {
        UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, CUED, NONE
    }

    public interface PlayerCallback {
        void onStateChange(YoutubePlayerView view, PlayerState state);

        void onError(String error);

        void onVideoEnd();

        void onVideoId(String videoId);

        void onLoadStart(String url);

        void onLoadEnd(String url);

        void onProgress(double seconds);

        void onDuration(double seconds);

        void onPlaybackRate(String rate);
    }

    /**
     * Main-looper handler that every bridge event is posted through.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PlayerSettings settings = new PlayerSettings();
    private PlayerCallback callback;
    private PlayerState playerState = PlayerState.NONE;
    /**
     * Only stored and returned here; -1 until set.
     */
    private int layoutListPosition = -1;
    /**
     * Set by onReady and cleared by loadVideo and release; the player's methods are called only
     * while it is true.
     */
    private boolean ready;
    private boolean playRequested;

    public YoutubePlayerView(Context context) {
        super(context);
    }

    public YoutubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the player for videoId; the controller gets the player's events and shows it full
     * screen through its WebChromeClient.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void loadVideo(String videoId, FullScreenVideoController controller) {
        callback = controller;
        // Reset so a play from the previous video is not carried over.
        ready = false;
        playRequested = false;
        playerState = PlayerState.NONE;
        getSettings().setJavaScriptEnabled(true);
        // Lets the page start playback with no tap, which the autoplay setting relies on.
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        setWebChromeClient(controller.webChromeClient);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                if (callback != null) callback.onLoadStart(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (callback != null) callback.onLoadEnd(url);
            }
        });
        // Any earlier bridge is removed before a fresh one is registered under the same name.
        removeJavascriptInterface("PlayerBridge");
        addJavascriptInterface(new Bridge(), "PlayerBridge");
        // Sent before the page loads, so the controller learns the id ahead of any load events.
        if (callback != null) callback.onVideoId(videoId);
        // The inline page is given a YouTube origin as its base URL.
        loadDataWithBaseURL("https://www.youtube.com", playerHtml(videoId), "text/html", "utf-8", null);
    }

    private String playerHtml(String videoId) {
        return "<!DOCTYPE html><html><body style='margin:0;background:#000'><div id='player'></div>"
                + "<script src='https://www.youtube.com/iframe_api'></script><script>"
                + "var player;var timer;"
                + "function onYouTubeIframeAPIReady(){player=new YT.Player('player',{width:'100%',height:'100%',"
                + "videoId:'" + videoId.replace("'", "") + "',playerVars:{autoplay:" + settings.getAutoPlayMode()
                + ",controls:" + settings.getControlsMode() + ",cc_load_policy:" + settings.getCaptionMode()
                + ",loop:" + settings.getLoopMode() + ",playsinline:" + settings.getLayoutMode()
                + ",hl:'" + settings.getLanguage() + "'},"
                + "events:{onReady:function(){PlayerBridge.onReady(player.getDuration());},"
                + "onStateChange:function(e){PlayerBridge.onStateChange(e.data);clearInterval(timer);"
                + "if(e.data==1){timer=setInterval(function(){PlayerBridge.onProgress(player.getCurrentTime());},1000);}},"
                + "onPlaybackRateChange:function(e){PlayerBridge.onPlaybackRate(''+e.data);},"
                + "onError:function(e){PlayerBridge.onError(''+e.data);}}});}"
                + "</script></body></html>";
    }

    public void play() {
        if (ready) {
            // Runs the player method through a javascript: URL in the loaded page.
            loadUrl("javascript:player.playVideo()");
        } else {
            playRequested = true;
        }
    }

    public void pause() {
        // Clears a queued play, so a pause before ready wins over an earlier play.
        playRequested = false;
        if (ready) {
            loadUrl("javascript:player.pauseVideo()");
        }
    }

    public void release() {
        callback = null;
        ready = false;
        playerState = PlayerState.NONE;
        // Drops bridge events already posted but not yet run, so none fire after release.
        handler.removeCallbacksAndMessages(null);
        stopLoading();
        loadUrl("about:blank");
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public int getLayoutListPosition() {
        return layoutListPosition;
    }

    public void setLayoutListPosition(int position) {
        layoutListPosition = position;
    }

    private static PlayerState toState(int code) {
        switch (code) {
            // The iframe player's codes; 4 and unknown codes fall to NONE.
            case -1: return PlayerState.UNSTARTED;
            case 0: return PlayerState.ENDED;
            case 1: return PlayerState.PLAYING;
            case 2: return PlayerState.PAUSED;
            case 3: return PlayerState.BUFFERING;
            case 5: return PlayerState.CUED;
            default: return PlayerState.NONE;
        }
    }

    /** Receives the iframe player's events on a WebView thread and hands them on on the main thread. */
    private class Bridge {
        @JavascriptInterface
        public void onReady(final double duration) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ready = true;
                    if (callback != null) callback.onDuration(duration);
                    // Runs a play queued while the page was loading.
                    if (playRequested) play();
                }
            });
        }

        @JavascriptInterface
        public void onStateChange(final int code) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Kept even with no callback, so getPlayerState stays current.
                    playerState = toState(code);
                    if (callback == null) return;
                    callback.onStateChange(YoutubePlayerView.this, playerState);
                    // An end gives both onStateChange and onVideoEnd, in that order.
                    if (playerState == PlayerState.ENDED) callback.onVideoEnd();
                }
            });
        }

        @JavascriptInterface
        public void onProgress(final double seconds) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onProgress(seconds);
                }
            });
        }

        @JavascriptInterface
        public void onPlaybackRate(final String rate) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onPlaybackRate(rate);
                }
            });
        }

        @JavascriptInterface
        public void onError(final String error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onError(error);
                }
            });
        }
    }
}
