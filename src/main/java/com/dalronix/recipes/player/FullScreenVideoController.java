/*
 * Tracks the YoutubePlayerView instances that report their state so that only one plays at a time,
 * and supplies a WebChromeClient that moves a page's full-screen video into the activity's decor
 * view. onStateChange adds each unseen view to players and, when one reaches PLAYING, makes it
 * currentPlayer and pauses the others that are playing or paused. onShowCustomView saves the
 * system UI flags and requested orientation, and onHideCustomView restores them, so the two calls
 * pair up. release() frees every tracked player and drops the activity, after which players is
 * null and new views are no longer tracked.
 */
package com.dalronix.recipes.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.dalronix.recipes.R;

import java.util.ArrayList;
import java.util.List;

public class FullScreenVideoController implements YoutubePlayerView.PlayerCallback {

	/**
	 * The field is per instance, so each controller keeps its own activity until its own
	 * release() clears it.
	 */
	private Activity activity;

	/**
	 * Non-null only while full screen is shown; onShowCustomView uses it to detect a repeated show
	 * request.
	 */
	private View customView;

	private WebChromeClient.CustomViewCallback customViewCallback;

	private View loadingView;

	/**
	 * Captured on entering full screen and written back on leaving it, together with
	 * savedOrientation.
	 */
	private int savedUiVisibility;

	private int savedOrientation;

	private YoutubePlayerView currentPlayer;

	/**
	 * release() sets this to null, and both release() and onStateChange use that null as the
	 * released marker.
	 */
	private List<YoutubePlayerView> players = new ArrayList<>();

	/**
	 * Inflated once in the constructor and added to the decor view each time full screen is shown.
	 */
	private View backView;

	private VideoEndListener listener;

	private FullScreenVideoController(Activity activity) {
		this.activity = activity;
		backView = LayoutInflater.from(activity).inflate(R.layout.player_full_screen_back, null);
	}

	public static FullScreenVideoController create(Activity activity) {
		return new FullScreenVideoController(activity);
	}

	public static FullScreenVideoController createWithListener(Activity activity, VideoEndListener listener) {
		FullScreenVideoController player = new FullScreenVideoController(activity);
		player.listener = listener;
		return player;
	}

	public void pauseCurrentPlayer() {
		if (currentPlayer != null) {
			currentPlayer.pause();
		}
	}

	public void release() {
		// The null check turns a second release() into a no-op.
		if (players != null) {
			for (YoutubePlayerView p : players) {
				p.release();
			}
			players.clear();
			players = null;
			activity = null;
		}
	}

	public int currentPosition() {
		// Returns -1 when no player has reached PLAYING yet.
		return currentPlayer != null ? currentPlayer.getLayoutListPosition() : -1;
	}

	@Override
	public void onStateChange(YoutubePlayerView view, YoutubePlayerView.PlayerState state) {
		// A view reports many state changes but is added only once, on the first report.
		if (players != null && view != null && !players.contains(view)) {
			players.add(view);
		}
		if (state == YoutubePlayerView.PlayerState.PLAYING && view != null) {
			currentPlayer = view;
			// Pause every other player that is playing or paused
			if (players != null) {
				for (YoutubePlayerView playerView : players) {
					if (playerView != null && playerView != view && (playerView.getPlayerState() == YoutubePlayerView.PlayerState.PLAYING
							|| playerView.getPlayerState() == YoutubePlayerView.PlayerState.PAUSED)) {
						playerView.pause();
					}
				}
			}
		}
	}

	@Override
	public void onError(String s) {
	}

	@Override
	public void onVideoEnd() {
		if (listener != null) {
			listener.onVideoEnd();
		}
	}

	@Override
	public void onVideoId(String videoId) {
	}

	@Override
	public void onLoadStart(String s) {
	}

	@Override
	public void onLoadEnd(String s) {
	}

	@Override
	public void onProgress(double l) {
	}

	@Override
	public void onDuration(double d) {
	}

	@Override
	public void onPlaybackRate(String s) {
	}

	public WebChromeClient webChromeClient = new WebChromeClient() {

		@Override
		public View getVideoLoadingProgressView() {
			if (loadingView == null) {
				LayoutInflater inflater = LayoutInflater.from(activity);
				loadingView = inflater.inflate(R.layout.video_layout_loading, null);
			}
			return loadingView;
		}

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			// A show request while one is already up hides the current view instead of stacking a
			// second one.
			if (customView != null) {
				onHideCustomView();
				return;
			}
			customView = view;
			// Saved before the flags below overwrite them, so onHideCustomView can restore the
			// earlier values.
			savedUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
			savedOrientation = activity.getRequestedOrientation();
			customViewCallback = callback;

			FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
			// backView goes in first, so customView, added after it with MATCH_PARENT, draws above
			// it and fills the decor.
			decor.addView(backView);
			decor.addView(customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE);
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		@Override
		public void onHideCustomView() {
			FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
			decor.removeView(customView);
			decor.removeView(backView);
			customView = null;
			activity.getWindow().getDecorView().setSystemUiVisibility(savedUiVisibility);
			activity.setRequestedOrientation(savedOrientation);
			// The WebView is told once per show that the view is gone, and the callback is cleared
			// after use.
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
			}
		}
	};

	public interface VideoEndListener {
		void onVideoEnd();
	}
}
