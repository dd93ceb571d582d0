// Stand-in for the JieCaoVideoPlayer fork's media manager (fm.jiecao.jcvideoplayer_lib.a_2 = JCMediaManager): the one MediaPlayer that all player views share.
package fm.jiecao.jcvideoplayer_lib;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

public class a_2 implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    /** Playback listener: started, completed, stopped and progress of the video with this id. */
    public interface a_3 {
        void a(String videoId);

        void b(String videoId);

        void c(String videoId);

        void a(String videoId, int percent);
    }

    /** List position of the player whose video plays, or -1. */
    public static int b = -1;

    private static a_2 instance;

    /** The media player of the video that plays; null when none does. */
    public MediaPlayer e;

    private a_3 listener;
    private fm.jiecao.jcvideoplayer_lib.e player;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Tells the listener, each second while the video plays, how far it has played (per cent). */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (e == null || player == null) {
                return;
            }
            if (e.isPlaying() && listener != null) {
                int duration = e.getDuration();
                listener.a(player.m, duration > 0 ? e.getCurrentPosition() * 100 / duration : 0);
            }
            handler.postDelayed(this, 1000);
        }
    };

    /** instance() */
    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** Registers the playback listener; null clears it. */
    public void a(a_3 listener) {
        this.listener = listener;
    }

    void prepare(fm.jiecao.jcvideoplayer_lib.e player, String url) {
        release();
        this.player = player;
        final MediaPlayer mediaPlayer = new MediaPlayer();
        e = mediaPlayer;
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(player.getContext(), Uri.parse(url));
            if (player.surface != null) {
                mediaPlayer.setSurface(player.surface);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception ex) {
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    void setSurface(fm.jiecao.jcvideoplayer_lib.e from, Surface surface) {
        if (e != null && from == player) {
            e.setSurface(surface);
        }
    }

    /** Stops and frees the media player; tells the listener when a video was under way. */
    void release() {
        final fm.jiecao.jcvideoplayer_lib.e was = player;
        player = null;
        if (e != null) {
            e.release();
            e = null;
            if (was != null && listener != null) {
                listener.c(was.m);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != e || player == null) {
            return;
        }
        mp.start();
        player.onPlaying();
        if (listener != null) {
            listener.a(player.m);
        }
        handler.removeCallbacks(progress);
        handler.postDelayed(progress, 1000);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != e || player == null) {
            return;
        }
        final fm.jiecao.jcvideoplayer_lib.e done = player;
        player = null;
        e.release();
        e = null;
        b = -1;
        done.onComplete();
        if (listener != null) {
            listener.b(done.m);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp != e || player == null) {
            return true;
        }
        final fm.jiecao.jcvideoplayer_lib.e failed = player;
        release();
        b = -1;
        failed.onError();
        return true;
    }
}
