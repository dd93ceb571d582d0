/*
 * Splash overlay that fades and slides in a title and subtitle, fades in a slowly zooming
 * background, then hides itself and notifies a listener. prepare shows the view with its children
 * hidden and arms the sequence; the first onDraw afterwards schedules main-looper messages 100,
 * 200, 300 and 400 at 0, 200, 1000 and 5000 ms, which start the title, subtitle and background
 * animations and then finish. start instead shows everything at once without animation and
 * finishes after 2000 ms. The constructor leaves the view GONE with the sequence disarmed.
 */
package com.dalronix.recipes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.R;

public class StartupView extends RelativeLayout {

    private static final String TAG = StartupView.class.getSimpleName();

    private Handler handler;

    public interface StartupListener {
        void onStartupFinished();
    }

    /**
     * False only between prepare and the next onDraw; this keeps the messages from being scheduled
     * again on every redraw.
     */
    private boolean animationStarted;
    private StartupListener listener;

    private TextView titleView, subtitleView;
    private ImageView backgroundView;

    private AnimationSet titleSet, subtitleSet, backgroundSet;

    public StartupView(Context context, StartupListener listener, boolean debug) {
        super(context);

        animationStarted = true;
        this.listener = listener;

        LayoutInflater.from(context).inflate(R.layout.layout_startup, this);

        backgroundView = ViewFinder.findView(this, R.id.startup_bg);
        titleView = ViewFinder.findView(this, R.id.startup_text1);
        subtitleView = ViewFinder.findView(this, R.id.startup_text2);

        // 淡入
        AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
        // Each text set and the background get their own alpha object.
        alphaAnim.setDuration(1000);

        // title上移
        TranslateAnimation titleTransAnim = new TranslateAnimation(
                0,
                0,
                titleView.getBottom()
                        + getContext().getResources().getDimensionPixelOffset(
                        R.dimen.startup_text_translate),
                titleView.getBottom()
        );
        // No layout has run yet in the constructor, so getBottom() above is 0 and the title slides
        // from startup_text_translate pixels below its resting place up to it over one second.
        titleTransAnim.setDuration(1000);

        // Passing true makes the children share the set's interpolator; fillAfter keeps the end
        // state, fully opaque and in place, once the set finishes.
        titleSet = new AnimationSet(true);
        titleSet.addAnimation(alphaAnim);
        titleSet.addAnimation(titleTransAnim);
        titleSet.setFillAfter(true);

        // subtitle上移
        TranslateAnimation subtitleTransAnim = new TranslateAnimation(
                0,
                0,
                subtitleView.getBottom()
                        + getContext().getResources().getDimensionPixelOffset(
                        R.dimen.startup_text_translate),
                subtitleView.getBottom()
        );
        subtitleTransAnim.setDuration(1000);

        alphaAnim = new AlphaAnimation(0, 1);
        alphaAnim.setDuration(1000);

        subtitleSet = new AnimationSet(true);
        subtitleSet.addAnimation(alphaAnim);
        subtitleSet.addAnimation(subtitleTransAnim);
        subtitleSet.setFillAfter(true);

        alphaAnim = new AlphaAnimation(0, 1);
        alphaAnim.setDuration(1500);

        // Grows from 100% to 105% about the view's centre over 4 s, while the fade-in finishes
        // after 1.5 s.
        ScaleAnimation scaleAnim = new ScaleAnimation(1, 1.05f, 1,
                1.05f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(4000);

        backgroundSet = new AnimationSet(true);
        backgroundSet.addAnimation(alphaAnim);
        backgroundSet.addAnimation(scaleAnim);
        backgroundSet.setFillAfter(true);

        initHandler();
        setWillNotDraw(false);
        // While GONE nothing is drawn, so onDraw cannot arm the sequence until prepare makes the
        // view visible.
        setVisibility(GONE);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!animationStarted) {
            animationStarted = true;
            // Delays count from this first draw after prepare, so the listener is called about 5 s
            // later.
            handler.sendEmptyMessageDelayed(100, 0);
            handler.sendEmptyMessageDelayed(200, 200);
            handler.sendEmptyMessageDelayed(300, 1000);
            handler.sendEmptyMessageDelayed(400, 5000);
        }

    }

    public void prepare() {
        animationStarted = false;
        // Children are hidden and their animations cleared so each reappears only when its own
        // message starts its animation.
        setViewVisible(GONE);
        setVisibility(VISIBLE);
    }

    public void start() {
        setVisibility(VISIBLE);
        setViewVisible(VISIBLE);

        // The children appear at once without animation, and the finish message is the only one
        // scheduled.
        handler.sendEmptyMessageDelayed(400, 2000);
    }

    private void setViewVisible(int flag) {
        // Clearing the animation drops any filled-after transformation, so the view returns to its
        // laid-out state.
        backgroundView.clearAnimation();
        backgroundView.setVisibility(flag);
        titleView.setVisibility(flag);
        titleView.clearAnimation();
        subtitleView.setVisibility(flag);
        subtitleView.clearAnimation();
    }

    private void initHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                try {
                    super.handleMessage(message);
                    // Messages are matched by id, not order; 400 notifies the listener before
                    // hiding the view, and any exception in a step is printed and swallowed so
                    // later messages still run.
                    switch (message.what) {
                        case 100: {
                            titleSet.reset();
                            titleView.setVisibility(VISIBLE);
                            titleView.startAnimation(titleSet);
                            break;
                        }
                        case 200: {
                            subtitleSet.reset();
                            subtitleView.setVisibility(VISIBLE);
                            subtitleView.startAnimation(subtitleSet);
                            break;
                        }
                        case 400: {
                            if (listener != null) {
                                listener.onStartupFinished();
                            }
                            setVisibility(GONE);
                            break;
                        }
                        case 300: {
                            backgroundSet.reset();
                            backgroundView.setVisibility(VISIBLE);
                            backgroundView.startAnimation(backgroundSet);
                            break;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    }
}
