/*
 * Hosts a VideoListFragment built from the launching intent, under a fixed header whose
 * control-bar background alpha grows with the list container's top offset, plus a back button and
 * a mute toggle for the music stream. getVideoPlayer lazily creates one FullScreenVideoController,
 * which onPause pauses and onDestroy releases, and collapseAppBar collapses the app bar on
 * request. Mute state lives in muted and savedVolume. The mute button, onResume and a
 * VOLUME_CHANGED_ACTION receiver (registered in onResume, unregistered in onPause) keep the two in
 * step.
 */
package com.dalronix.recipes;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norbelor.lib.util.DisplayUtils;
import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.fragments.VideoListFragment;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.Analytics;
import com.dalronix.recipes.player.FullScreenVideoController;

public class VideoListActivity extends OrientationActivity implements
        View.OnClickListener {
    private final static String TAG = VideoListActivity.class.getSimpleName();

    private View fragmentContainer;

    private View header;
    private View controlBarBg;
    private View backButton;
    private View muteButton;
    private ImageView muteIcon;
    private int headerHeight;

    private FullScreenVideoController videoPlayer;

    private AppBarLayout appBar;
    private CoordinatorLayout coordinatorLayout;

    // volume status
    private AudioManager audioManager;
    private int savedVolume;
    private boolean muted;
    private VolumeChangeReceiver volumeReceiver;

    private VideoListFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_list);
        bindViews();
        boolean isInstanceStateSaved = savedInstanceState != null;
        setupFragment(isInstanceStateSaved);

        // log screen with screen type
        Analytics mAnalytics = Analytics.get();
        if(mAnalytics != null){
            // Four screen types each log their own code; any other type or a missing extra logs
            // nothing, and a null Analytics skips logging entirely.
            AppUtils.ScreenType screenType = (AppUtils.ScreenType) this.getIntent().getSerializableExtra("extra_screen_index");
            if (screenType != null) switch (screenType){
                case RECIPE_LIST_SCREEN:
                    mAnalytics.logScreenVideoStream((byte) 1);
                    break;
                case TIP_LIST_SCREEN:
                    mAnalytics.logScreenVideoStream((byte) 2);
                    break;
                case ALL_KIND_COMPOUND_LIST_SCREEN:
                    mAnalytics.logScreenVideoStream((byte) -4);
                    break;
                case LIFE_STYLE_LIST_SCREEN:
                    mAnalytics.logScreenVideoStream((byte) 4);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // savedVolume is read only on the first resume. Later resumes rely on it as kept current
        // by the mute button and the volume receiver.
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        // The icon is derived from a fresh query of the stream, not from the remembered volume.
        muted = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= 0;
        muteIcon.setImageResource(muted ? R.drawable.voice_mute
                : R.drawable.voice);

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        if (volumeReceiver == null) {
            volumeReceiver = new VolumeChangeReceiver();
        }
        // Registration here and the matching unregister in onPause are each wrapped so that a
        // failure leaves the activity running; the same receiver instance is reused across
        // resumes.
        try {
            registerReceiver(volumeReceiver, filter);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.stopVideoPlayback(true);
        // videoPlayer stays null until getVideoPlayer is first called, so pausing is skipped if no
        // controller was ever created.
        if (videoPlayer != null)
            videoPlayer.pauseCurrentPlayer();
        AppUtils.stopVideoPlayback(true);
        try {
            unregisterReceiver(volumeReceiver);
        } catch (Exception ex) {
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is released and nulled, so a later getVideoPlayer call would build a new
        // one.
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    private void bindViews() {
        coordinatorLayout = (CoordinatorLayout) ViewFinder.findView(this, R.id.coordinator_layout);
        appBar = (AppBarLayout) ViewFinder.findView(this, R.id.app_bar);

        fragmentContainer = ViewFinder.findView(this, R.id.fragment_container);
        header = ViewFinder.findView(this, R.id.header);
        controlBarBg = ViewFinder.findView(this, R.id.control_bar_bg_view);
        backButton = ViewFinder.findView(this, R.id.back);
        muteButton = ViewFinder.findView(this, R.id.mute);
        muteIcon = (ImageView) ViewFinder.findView(this, R.id.mute_icon);

        // setup header status bar padding
        int statusBarHeight = DisplayUtils.getStatusBarHeight(this);
        // The header height is 50dp plus the status bar: at density 2 with a 48px status bar that
        // is 148px. It is applied to hidden_view inside the app bar and to the header, which is
        // padded so its content starts below the status bar.
        headerHeight = DisplayUtils.dpToPx(this, 50.0F) + statusBarHeight;

        View hiddenView = ViewFinder.findView(this, R.id.hidden_view);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) hiddenView
                .getLayoutParams();
        params.height = headerHeight;
        hiddenView.setLayoutParams(params);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) header
                .getLayoutParams();
        lp.height = headerHeight;
        header.setLayoutParams(lp);
        header.setPadding(0, statusBarHeight, 0, 0);

        attachHeaderBehavior();

        backButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
    }

    private void setupFragment(boolean isInstanceStateSaved) {
        FragmentManager fm = getFragmentManager();
        // On recreation the fragment is recovered by its simple-name tag; it is then already
        // added, so no transaction runs. Only a fresh instance is built from the current intent
        // and added.
        if (isInstanceStateSaved) {
            listFragment = (VideoListFragment) fm.findFragmentByTag(VideoListFragment.class.getSimpleName());
        }
        if (listFragment == null) {
            listFragment = VideoListFragment.newInstance(getIntent());
        }

        if (!listFragment.isAdded()) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment_container, listFragment, VideoListFragment.class.getSimpleName());
            ft.commit();
        }
    }

    private void attachHeaderBehavior() {
        AppBarLayout.ScrollingViewBehavior behavior = new HeaderScrollBehavior();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fragmentContainer
                .getLayoutParams();
        params.setBehavior(behavior);
    }

    private class HeaderScrollBehavior extends AppBarLayout.ScrollingViewBehavior {
        public HeaderScrollBehavior() {
        }

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
            return super.layoutDependsOn(parent, child, dependency);
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
            boolean changed = super.onDependentViewChanged(parent, child, dependency);

            int top = fragmentContainer.getTop();
            if (top < 0) {
                top = 0;
            }

            // Background alpha is the container's top over headerHeight, with negative tops
            // clamped to 0. With headerHeight 148, a top of 74 gives alpha 0.5, and a top of 0
            // makes the background invisible.
            float ratio = top * 1.0f / headerHeight;
            controlBarBg.setAlpha(ratio);

            return changed;
        }
    }

    /**
     * Lazily creates a single controller for this activity; callers share it until onDestroy
     * releases it.
     */
    public FullScreenVideoController getVideoPlayer() {
        if (videoPlayer == null) {
            videoPlayer = FullScreenVideoController.create(this);
        }
        return videoPlayer;
    }

    public void collapseAppBar() {
        final AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBar
                .getLayoutParams()).getBehavior();
        if (behavior != null) {
            // Sends the app bar behavior a consumed fling with a positive vertical velocity of
            // 2000, which animates the bar toward its collapsed offset. Nothing happens while the
            // bar has no AppBarLayout.Behavior.
            behavior.onNestedFling(coordinatorLayout, appBar, null, 0.0f, 2000f, true);
		}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.mute:
                // Unmuting restores savedVolume, or a quarter of the maximum when no positive
                // level was recorded: a maximum of 15 gives 15 / 4 = 3 by integer division. Muting
                // sets the stream to 0 but leaves savedVolume alone, so the next unmute returns to
                // the level before muting.
                if (muted) {
                    muteIcon.setImageResource(R.drawable.voice);
                    if (savedVolume <= 0) {
                        savedVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 4;
                    }
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                } else {
                    muteIcon.setImageResource(R.drawable.voice_mute);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                }
                // muted is flipped from its own value, and the volume receiver may later overwrite
                // it from the actual stream volume.
                muted = !muted;
                break;
            default:
                break;
        }
    }

    class VolumeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (!intentAction.equals("android.media.VOLUME_CHANGED_ACTION")) {
                return;
            }
            // Only a positive volume is stored in savedVolume, so the 0 written when muting never
            // replaces the level to restore. The icon and muted follow the stream volume read
            // here.
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (volume > 0) {
                muted = false;
                muteIcon.setImageResource(R.drawable.voice);
                savedVolume = volume;
            } else {
                muted = true;
                muteIcon.setImageResource(R.drawable.voice_mute);
            }
        }
    }

}
