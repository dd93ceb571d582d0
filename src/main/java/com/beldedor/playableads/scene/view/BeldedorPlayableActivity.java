/*
 * Shows a playable ad full screen, using an AdInfo read from the launching intent to build a
 * ScenePlayer controller and an AdSceneView, size the view, start playback and force the ad's
 * orientation. onPause and onResume pause and restart playback and the view through two flags, so
 * only what was running before is restarted. PlayableHandler runs on the main looper and turns
 * message codes from the view into close, reward, click and display events, all sent through
 * AdEventDispatcher under the model's eventKey. onDestroy releases the tracked resource, restores
 * system UI and orientation, then stops playback.
 */
package com.beldedor.playableads.scene.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.beldedor.playableads.cache.AdEventDispatcher;
import com.beldedor.playableads.cache.ResourceTracker;
import com.beldedor.playableads.exoplayer2.ExoPlayer;
import com.beldedor.playableads.scene.model.AdInfo;
import com.beldedor.playableads.scene.player.PlaybackController;
import com.beldedor.playableads.scene.player.ScenePlayer;

import java.lang.ref.WeakReference;

/**
 * Playable page
 */
public final class BeldedorPlayableActivity extends Activity {
    // Playable ad view
    private AdSceneView playableView;
    // Ad model
    private AdInfo playableModel;
    // Scene playback controller
    private PlaybackController<ExoPlayer> controller;
    // Screen orientation
    private int orientation;
    // System orientation, used to restore orientation when ad page closes
    private int originalOrientation;
    // System UI, used to restore UI when ad page closes
    private int savedUiVisibility;
    // Whether savedUiVisibility already holds the UI from before immersive mode
    private boolean uiVisibilitySaved;
    // Whether user earned a reward
    boolean rewarded;
    // Whether playback should resume when the page returns
    private boolean resumeAfterPause;
    // Whether the ad view should resume when the page returns
    private boolean viewNeedsResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupLayout must run first because it creates the controller and view that initPlayback
        // and every lifecycle method use.
        setupLayout();
        initPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        enableImmersiveMode();
        playableView.setKeepScreenOn(true);

        // The flag is set only when the player was playing at pause time, so a player that was
        // already paused stays paused.
        if (resumeAfterPause) {
            controller.start();
            resumeAfterPause = false;
        }

        // Set on every onPause, so the first onResume after onCreate skips this and later ones
        // always resume the view.
        if (viewNeedsResume) {
            playableView.resume();
            viewNeedsResume = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        viewNeedsResume = true;
        playableView.setKeepScreenOn(false);
        playableView.pause();

        // getPlayer may return null; playback is paused, and marked for resume, only when
        // play-when-ready is on.
        if (controller.getPlayer() != null && controller.getPlayer().getPlayWhenReady()) {
            controller.pause();
            resumeAfterPause = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cleanup();
    }

    /**
     * Initialize UI components
     */
    private void setupLayout() {
        // Android requires window features to be requested before setContentView, which happens at
        // the end of this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The launching intent must carry this bundle with a parcelable under "playableModel"; a
        // missing bundle throws a NullPointerException here.
        playableModel = getIntent().getBundleExtra("playableModelBundle").getParcelable("playableModel");
        controller = new ScenePlayer(this, playableModel);
        playableView = new AdSceneView(this, controller, new PlayableHandler(this), playableModel);

        orientation = playableModel.orientation;
        final RelativeLayout container = new RelativeLayout(this);
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(playableView);

        // Set aspect ratio of ad view
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) playableView.getLayoutParams();
        // The cast relies on the view holding RelativeLayout params, so it has to come after
        // addView into the RelativeLayout container.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Fits the largest box of the model's aspect ratio inside the scaled screen area, centered
        // by the rule above; other ad types keep the view's own size.
        if (playableModel.adType == 2) {
            float widthRatio;
            int screenWidth;
            int screenHeight;
            if (orientation == 1) {
                widthRatio = (float) playableModel.aspectRatio;
                screenWidth = (int) (getResources().getDisplayMetrics().widthPixels * playableModel.widthScale);
                screenHeight = (int) (getResources().getDisplayMetrics().heightPixels * playableModel.heightScale);
            } else {
                // Here the ratio is inverted and the display's width and height are swapped, so
                // the box is computed in the other orientation.
                widthRatio = 1f / (float) playableModel.aspectRatio;
                screenWidth = (int) (getResources().getDisplayMetrics().heightPixels * playableModel.widthScale);
                screenHeight = (int) (getResources().getDisplayMetrics().widthPixels * playableModel.heightScale);
            }
            float targetRatio = (float) screenWidth / (float) screenHeight;
            // A positive delta means the content is wider than the area, so height shrinks;
            // otherwise width shrinks. Example: ratio 0.5 on 1080x1920 with scales 1 gives target
            // 0.5625, delta about -0.11, so width becomes 1920*0.5 = 960 and height stays 1920.
            float delta = widthRatio / targetRatio - 1;
            if (delta > 0) {
                screenHeight = (int) (screenWidth / widthRatio);
            } else {
                screenWidth = (int) (screenHeight * widthRatio);
            }
            layoutParams.width = screenWidth;
            layoutParams.height = screenHeight;
        }

        playableView.setLayoutParams(layoutParams);
        setContentView(container);
    }

    /**
     * Start playback
     */
    private void initPlayback() {
        // The controller is prepared before start, and the played event is sent once per onCreate
        // at the end.
        controller.prepare();
        controller.start();
        enableImmersiveMode();
        playableView.setKeepScreenOn(true);

        // Set screen orientation
        originalOrientation = getRequestedOrientation();
        // When the requested orientation already equals the model's value nothing changes; 1
        // requests portrait, 0 landscape, and any other value leaves it alone.
        if (originalOrientation != orientation) {
            if (orientation == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (orientation == 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        sendPlayedEvent();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up events are swallowed until the view reports its last step; then the user counts
        // as rewarded and the default key handling runs.
        boolean consumed = true;

        if (playableView.isLastStep()) {
            this.rewarded = true;
            consumed = super.onKeyUp(keyCode, event);
        }
        return consumed;
    }

    /**
     * Close ad page
     */
    public void stopPlayback() {
        controller.stop();
        playableView.setKeepScreenOn(false);
        if (playableView != null) {
            playableView.destroy();
        }
    }

    /**
     * Clean up resources
     */
    private void cleanup() {
        // The model's resource is released before UI and orientation are restored and playback is
        // stopped.
        ResourceTracker.getInstance().releaseResource(playableModel.resourceName);
        restoreSystemUi();
        setRequestedOrientation(originalOrientation);
        stopPlayback();
    }

    /**
     * Enable immersive mode
     */
    private void enableImmersiveMode() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Below API 19 a fixed flag set is applied and nothing is saved, so restoreSystemUi falls
        // back to SYSTEM_UI_FLAG_VISIBLE there.
        if (Build.VERSION.SDK_INT < 19) {
            View view = this.getWindow().getDecorView();
            int uiOptions = 8;
            view.setSystemUiVisibility(uiOptions);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            // Only the first call snapshots the visibility; later calls from onResume would
            // otherwise save the immersive flags as the original.
            if (!uiVisibilitySaved) {
                savedUiVisibility = decorView.getSystemUiVisibility();
                uiVisibilitySaved = true;
            }
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Restore system UI
     */
    private void restoreSystemUi() {
        if (Build.VERSION.SDK_INT < 19) {
            View view = this.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            view.setSystemUiVisibility(uiOptions);
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(savedUiVisibility);
        }
    }

    /**
     * Handle reward event
     * Sends a reward event; if not rewarded, the event carries the reason
     * @param rewarded whether the user played long enough to be rewarded
     */
    private void handleTrialResult(boolean rewarded) {
        // Either a reward event or a no-reward event carrying a fixed reason string is sent, and
        // the handler sends the close event right after.
        if (rewarded) {
            sendRewardEvent();
        } else {
            sendRewardWithReason("试玩时间不够!");
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    // Notify that the ad page is closing
    private void sendCloseEvent() {
        // Each sender builds a fresh Bundle with an "eventAction" string and dispatches it under
        // the model's eventKey.
        Bundle eventBundle = new Bundle();
        eventBundle.putString("eventAction", "com.beldedor.playableads.close");
        AdEventDispatcher.getInstance().dispatchEvent(playableModel.eventKey, eventBundle);
    }
    private void sendRewardEvent() {
        Bundle eventBundle = new Bundle();
        eventBundle.putString("eventAction", "com.beldedor.playableads.reward");
        AdEventDispatcher.getInstance().dispatchEvent(playableModel.eventKey, eventBundle);
    }

    private void sendRewardWithReason(String reason) {
        Bundle eventBundle = new Bundle();
        eventBundle.putString("eventAction", "com.beldedor.playableads.noReward");
        eventBundle.putString("reason", reason);
        AdEventDispatcher.getInstance().dispatchEvent(playableModel.eventKey, eventBundle);
    }

    private void sendPlayedEvent() {
        Bundle eventBundle = new Bundle();
        eventBundle.putString("eventAction", "com.beldedor.playableads.played");
        AdEventDispatcher.getInstance().dispatchEvent(playableModel.eventKey, eventBundle);
    }

    // Notify that the user has clicked
    private void sendClickedEvent() {
        // The status reports whether the click came on the view's last step or during play.
        final String status = playableView.isLastStep() ? "interstitial" : "playing";
        Bundle eventBundle = new Bundle();
        eventBundle.putString("eventAction", "com.beldedor.playableads.clicked");
        eventBundle.putString("status", status);
        AdEventDispatcher.getInstance().dispatchEvent(playableModel.eventKey, eventBundle);
    }
    //////////////////////////////////////////////////////////////////////////////

    // Handler for messages from the ad view
    private final static class PlayableHandler extends Handler {
        /**
         * The weak reference stops queued messages from keeping a finished activity alive; the
         * static class holds no implicit outer reference.
         */
        private WeakReference<BeldedorPlayableActivity> activityRef;

        private PlayableHandler(BeldedorPlayableActivity activity) {
            // Bound to the main looper, so handleMessage runs on the UI thread and may touch the
            // activity and its views.
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reference is cleared after a finishing message, so later messages are dropped.
            if (activityRef == null) {
                return;
            }
            BeldedorPlayableActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 2:
                    // This code closes without any reward or no-reward event.
                    activity.sendCloseEvent();
                    activity.finish();
                    activityRef.clear();
                    activityRef = null;
                    break;

                case 1:
                    // A null obj counts as not rewarded; otherwise its text is parsed, so "TRUE"
                    // gives true while "yes" or "1" gives false.
                    activity.rewarded = msg.obj != null && Boolean.valueOf(msg.obj.toString());
                    activity.handleTrialResult(activity.rewarded);
                    activity.sendCloseEvent();
                    activity.finish();
                    activityRef.clear();
                    activityRef = null;
                    break;

                case 4:
                    activity.sendClickedEvent();
                    break;

                case 5:
                    // The display notification goes to the dispatcher directly rather than through
                    // an event bundle.
                    AdEventDispatcher.getInstance().notifyDisplay(activity.playableModel.eventKey);
                    break;

                // Any other message code is ignored.
                default: {}
            }
        }
    }
}
