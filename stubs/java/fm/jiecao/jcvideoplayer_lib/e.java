// Stand-in for the JieCaoVideoPlayer fork's player view (fm.jiecao.jcvideoplayer_lib.e = JCVideoPlayer): plays a video URL through MediaPlayer, inline or full screen.
package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Unlike the library's player view, this stub draws only a thumbnail, a TextureView and two text
 * labels, Play/Loading/Retry and Full screen; it has no seek bar, no position or duration text and
 * no loading spinner.
 */
public abstract class e extends FrameLayout implements View.OnClickListener, TextureView.SurfaceTextureListener {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSE = 5;
    public static final int STATE_COMPLETE = 6;
    public static final int STATE_ERROR = 7;

    /** ACTION_BAR_EXIST and TOOL_BAR_EXIST: the activity's bar is hidden in full screen. */
    public static boolean a = true;
    public static boolean b = true;
    /** FULLSCREEN_ORIENTATION */
    public static int d_3 = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

    /** Asked for the stream of each start; it answers through a(url, success, streams). */
    public interface a_2 {
        void a(String videoId, String url, e player);
    }

    /** currentState */
    public int i = STATE_NORMAL;
    /** Shown full screen. */
    public boolean T;
    /** The video's id and its URL, as given to setUp. */
    public String m;
    public String n;
    /** The thumbnail, shown until the video plays. */
    public ImageView ah;

    Surface surface;
    private int screen;
    private int listPosition = -1;
    private int fullButtonVisibility = VISIBLE;
    private a_2 listener;
    private final TextView startButton;
    private final TextView fullButton;
    private ViewGroup inlineParent;
    private ViewGroup.LayoutParams inlineParams;
    private View inlinePlaceholder;
    private int inlineOrientation;

    public e(Context context) {
        this(context, null);
    }

    public e(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        final TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        ah = new ImageView(context);
        ah.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(ah, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        startButton = button(context, "Play");
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        fullButton = button(context, "Full screen");
        addView(fullButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
        startButton.setOnClickListener(this);
        fullButton.setOnClickListener(this);
        setOnClickListener(this);
    }

    private static TextView button(Context context, String text) {
        final TextView view = new TextView(context);
        final int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(2 * pad, pad, 2 * pad, pad);
        view.setBackgroundColor(0xCC333333);
        view.setTextColor(Color.WHITE);
        view.setText(text);
        return view;
    }

    public void setJCVideoPlayerListener(a_2 listener) {
        this.listener = listener;
    }

    public void setLayoutListPosition(int position) {
        listPosition = position;
    }

    public void setFullButtonVisibility(int visibility) {
        fullButtonVisibility = visibility;
        fullButton.setVisibility(visibility);
    }

    /** setUp: the video to play here, and the screen it is shown on (1 list, 0 detail). */
    public void a(String videoId, String url, int screen, Object... extras) {
        // The extras are never read, so no title is shown, unlike the library's standard player,
        // which shows the first extra as its title.
        if (f.current == this && TextUtils.equals(url, n) && i != STATE_NORMAL) {
            m = videoId;
            return;
        }
        if (f.current == this) {
            u();
        }
        m = videoId;
        n = url;
        this.screen = screen;
        setState(STATE_NORMAL);
    }

    /** Sets the state and screen; back to normal, the player lets go of its video. */
    public void a(int state, int screen) {
        if (state == STATE_NORMAL && f.current == this && i != STATE_NORMAL) {
            u();
        }
        this.screen = screen;
        setState(state);
    }

    /** Starts the video, or resumes it when paused. */
    public void b() {
        if (f.current == this && i == STATE_PAUSE && fm.jiecao.jcvideoplayer_lib.a_2.a().e != null) {
            fm.jiecao.jcvideoplayer_lib.a_2.a().e.start();
            setState(STATE_PLAYING);
            return;
        }
        if ((f.current == this && (i == STATE_PLAYING || i == STATE_PREPARING)) || TextUtils.isEmpty(n)) {
            return;
        }
        u();
        f.current = (JCVideoPlayer) this;
        fm.jiecao.jcvideoplayer_lib.a_2.b = listPosition;
        setState(STATE_PREPARING);
        if (listener != null) {
            listener.a(m, n, this);
        } else {
            fm.jiecao.jcvideoplayer_lib.a_2.a().prepare(this, n);
        }
    }

    /** Pauses the video. */
    public void a() {
        if (f.current == this && i == STATE_PLAYING && fm.jiecao.jcvideoplayer_lib.a_2.a().e != null) {
            fm.jiecao.jcvideoplayer_lib.a_2.a().e.pause();
            setState(STATE_PAUSE);
        }
    }

    /** The listener's answer for url: plays the medium stream, else any; a failure shows an error. */
    public void a(String url, boolean success, HashMap<Short, String> streams) {
        if (f.current != this || i != STATE_PREPARING) {
            return;
        }
        if (!success || streams == null || streams.isEmpty()) {
            onError();
            return;
        }
        String stream = streams.get((short) 18);
        if (stream == null) {
            stream = streams.get((short) 22);
        }
        if (stream == null) {
            stream = streams.values().iterator().next();
        }
        fm.jiecao.jcvideoplayer_lib.a_2.a().prepare(this, stream);
    }

    /** Hides the control bar until the player is touched again. */
    public void A() {
        fullButton.setVisibility(GONE);
    }

    /** releaseAllVideos: stops the video and puts its player back to its first state. */
    public static void u() {
        final JCVideoPlayer player = f.current;
        fm.jiecao.jcvideoplayer_lib.a_2.a().release();
        fm.jiecao.jcvideoplayer_lib.a_2.b = -1;
        if (player != null) {
            if (player.T) {
                player.exitFullscreen();
            }
            player.setState(STATE_NORMAL);
        }
    }

    /** Forgets the player that held the video. */
    public static void f() {
        f.current = null;
    }

    /** backPress: brings a full-screen player back into its layout. */
    public static void v() {
        if (f.current != null && f.current.T) {
            f.current.exitFullscreen();
        }
    }

    void onPlaying() {
        setState(STATE_PLAYING);
    }

    void onComplete() {
        if (T) {
            exitFullscreen();
        }
        setState(STATE_COMPLETE);
    }

    void onError() {
        setState(STATE_ERROR);
    }

    void setState(int state) {
        i = state;
        ah.setVisibility(state == STATE_PLAYING || state == STATE_PAUSE ? GONE : VISIBLE);
        startButton.setVisibility(state == STATE_PLAYING ? GONE : VISIBLE);
        startButton.setText(state == STATE_PREPARING ? "Loading" : state == STATE_ERROR ? "Retry" : "Play");
    }

    @Override
    public void onClick(View view) {
        if (view == startButton) {
            b();
        } else if (view == fullButton) {
            if (T) {
                exitFullscreen();
            } else {
                enterFullscreen();
            }
        } else {
            // Here a tap on the player itself pauses a playing video, because the start label is
            // hidden while playing. In the library the start button pauses, and a tap on the
            // player only shows or hides its controls.
            fullButton.setVisibility(fullButtonVisibility);
            a();
        }
    }

    private Activity activity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * This stub moves this same view into the activity's content view and leaves an empty
     * placeholder in its slot; the library instead builds a second player view for full screen.
     */
    private void enterFullscreen() {
        final Activity activity = activity();
        if (activity == null || !(getParent() instanceof ViewGroup)) {
            return;
        }
        inlineParent = (ViewGroup) getParent();
        inlineParams = getLayoutParams();
        final int index = inlineParent.indexOfChild(this);
        inlineParent.removeView(this);
        inlinePlaceholder = new View(getContext());
        inlineParent.addView(inlinePlaceholder, index, inlineParams);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        inlineOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(d_3);
        showBar(activity, false);
        T = true;
        fullButton.setText("Exit full screen");
    }

    void exitFullscreen() {
        final Activity activity = activity();
        T = false;
        fullButton.setText("Full screen");
        if (inlineParent == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        final int index = inlineParent.indexOfChild(inlinePlaceholder);
        inlineParent.removeView(inlinePlaceholder);
        inlineParent.addView(this, index, inlineParams);
        inlineParent = null;
        inlinePlaceholder = null;
        if (activity != null) {
            activity.setRequestedOrientation(inlineOrientation);
            showBar(activity, true);
        }
    }

    private static void showBar(Activity activity, boolean show) {
        // Either flag only hides or shows the support action bar here. In the library the toolbar
        // flag instead sets the window's full-screen flag, which hides the status bar, and this
        // stub never touches window flags.
        if ((a || b) && activity instanceof AppCompatActivity
                && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            if (show) {
                ((AppCompatActivity) activity).getSupportActionBar().show();
            } else {
                ((AppCompatActivity) activity).getSupportActionBar().hide();
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        fm.jiecao.jcvideoplayer_lib.a_2.a().setSurface(this, surface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        fm.jiecao.jcvideoplayer_lib.a_2.a().setSurface(this, null);
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
