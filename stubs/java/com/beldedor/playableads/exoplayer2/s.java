// Stand-in for the repackaged ExoPlayer 2.5 (obfuscated s = SimpleExoPlayer), playing its windows through android.media.MediaPlayer.
// Members as the callers name them: a(boolean) setPlayWhenReady, b() getPlayWhenReady, a() getPlaybackState, a(f) prepare,
// a(int, long) seekTo(window, position), f() getCurrentPosition, e() getDuration, d() getCurrentWindowIndex, c() release.
package com.beldedor.playableads.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.beldedor.playableads.exoplayer2.d.c;
import com.beldedor.playableads.exoplayer2.d.f;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class s implements g_2, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private static final long TIME_UNSET = -9223372036854775807L;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<c> media = new ArrayList<>();
    private final List<Integer> counts = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private SurfaceHolder display;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private int entry = -1;
    private int window;

    s(Context context) {
        this.context = context.getApplicationContext();
    }

    public void a(boolean playWhenReady) {
        // No listener hears of the change, unlike ExoPlayer, which calls onPlayerStateChanged with
        // the new flag.
        this.playWhenReady = playWhenReady;
        if (state == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    @Override
    public boolean b() {
        return playWhenReady;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int a() {
        return state;
    }

    public void a(f source) {
        media.clear();
        counts.clear();
        source.addWindows(media, counts);
        window = 0;
        if (!media.isEmpty()) {
            open(0);
        }
    }

    public void a(int windowIndex, long positionMs) {
        int first = 0;
        for (int i = 0; i < media.size(); i++) {
            if (windowIndex < first + counts.get(i)) {
                window = windowIndex;
                if (i != entry || mediaPlayer == null || state == STATE_IDLE) {
                    // Opening another file always starts it at zero, so positionMs is ignored,
                    // unlike ExoPlayer, which seeks to the given position.
                    open(i);
                } else if (state != STATE_BUFFERING) {
                    mediaPlayer.seekTo(positionMs == TIME_UNSET ? 0 : (int) positionMs);
                    if (state == STATE_ENDED) {
                        onPrepared(mediaPlayer);
                    }
                }
                notifyDiscontinuity();
                return;
            }
            first += counts.get(i);
        }
    }

    public long f() {
        return mediaPlayer != null && state >= STATE_READY ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long e() {
        return mediaPlayer != null && state >= STATE_READY ? mediaPlayer.getDuration() : TIME_UNSET;
    }

    public int d() {
        return window;
    }

    public void c() {
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = STATE_IDLE;
        entry = -1;
    }

    @Override
    public void a(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void b(EventListener listener) {
        listeners.remove(listener);
    }

    /** Called by SimpleExoPlayerView when its surface comes and goes. */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        display = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    private void open(int index) {
        entry = index;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        } else {
            mediaPlayer.reset();
        }
        setState(STATE_BUFFERING);
        try {
            mediaPlayer.setDataSource(context, media.get(index).uri);
            mediaPlayer.setDisplay(display);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            fail(e.toString());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        setState(STATE_READY);
        if (playWhenReady) {
            mp.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        int first = 0;
        for (int i = 0; i < entry; i++) {
            first += counts.get(i);
        }
        if (window + 1 < first + counts.get(entry)) {
            window++;
            mp.seekTo(0);
            if (playWhenReady) {
                mp.start();
            }
            notifyDiscontinuity();
        } else if (entry + 1 < media.size()) {
            window++;
            open(entry + 1);
            notifyDiscontinuity();
        } else {
            setState(STATE_ENDED);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail("MediaPlayer error " + what + "/" + extra);
        return true;
    }

    private void fail(String message) {
        state = STATE_IDLE;
        final ExoPlaybackException error = new ExoPlaybackException(message);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
            }
        });
    }

    private void setState(final int newState) {
        state = newState;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, newState);
                }
            }
        });
    }

    private void notifyDiscontinuity() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPositionDiscontinuity();
                }
            }
        });
    }
}
