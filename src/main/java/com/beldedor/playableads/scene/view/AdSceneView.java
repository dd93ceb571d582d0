/*
 * Runs an interactive playable ad: a video player view sits under a container of stage images and
 * swipe targets, with the close, sound and countdown controls on top. Nothing starts until
 * onPreDraw sees a measured size. It then records the start time, starts the controller, applies
 * the first Stage and sends the impression requests. Player end and discontinuity events call
 * advanceStep, which picks the next stage or runs a close or link action. Applying a stage
 * rebuilds the container's images, swaps effect audio and music, and brings the controls back to
 * the front. A SceneCountdown switches between countdown text and close button, and results are
 * reported as numbered messages on the supplied Handler.
 */
package com.beldedor.playableads.scene.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldedor.common.util.ResourceLookup;
import com.beldedor.playableads.cache.ResourcePaths;
import com.beldedor.playableads.exoplayer2.ExoPlaybackException;
import com.beldedor.playableads.exoplayer2.ExoPlayer;
import com.beldedor.playableads.exoplayer2.PlaybackParameters;
import com.beldedor.playableads.exoplayer2.Timeline;
import com.beldedor.playableads.exoplayer2.source.TrackGroupArray;
import com.beldedor.playableads.exoplayer2.trackselection.TrackSelectionArray;
import com.beldedor.playableads.request.RequestFactory;
import com.beldedor.playableads.scene.model.AdInfo;
import com.beldedor.playableads.scene.model.Asset;
import com.beldedor.playableads.scene.model.Gesture;
import com.beldedor.playableads.scene.model.Group;
import com.beldedor.playableads.scene.model.PlayableScene;
import com.beldedor.playableads.scene.model.Stage;
import com.beldedor.playableads.scene.player.PlaybackController;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as a pre-draw listener in the constructor, so stage layout waits until the
 * measured size is known; it also receives the player events that drive stage changes.
 */
final class AdSceneView extends RelativeLayout implements ViewTreeObserver.OnPreDrawListener, ExoPlayer.EventListener {
    private ArrayList<WeakReference<Bitmap>> bitmaps = new ArrayList<>();
    private AdInfo config;
    /**
     * Set to null by destroy, which is why the methods that use it check for null first.
     */
    private volatile PlaybackController<ExoPlayer> controller;
    private RelativeLayout container;
    private ImageView closeButton;
    private TextView countdownText;
    private SceneCountdown countdown;
    /**
     * Built lazily from the scene-level assets and sections; these views are children of this
     * layout rather than of container, so they survive clearImageViews and only their visibility
     * changes between stages.
     */
    private List<View> layerViews;
    private ImageView soundButton;
    private MediaPlayer effectPlayer;
    private MediaPlayer musicPlayer;
    private View infoView;
    /**
     * Set once the last stage is applied; after that onCloseClicked closes without the exit
     * dialog.
     */
    private boolean lastStepReached;
    /**
     * True only when the exit dialog paused a playing controller, so that cancel restarts playback
     * only in that case.
     */
    private boolean pendingRelease;
    /**
     * Ensures at most one close message is sent, whether it comes from the close button, the exit
     * dialog or a gesture.
     */
    private boolean closeRequested;
    /**
     * Elapsed-realtime at the first measured pre-draw; onCloseClicked measures seconds watched
     * from here.
     */
    private long startTime;
    private Stage currentStep;
    /**
     * Target stage chosen by a gesture; advanceStep applies it in place of the current stage's own
     * routing and then clears it.
     */
    private Stage nextStep;
    /**
     * Zero until the first pre-draw; element geometry is stored as fractions that are multiplied
     * by these sizes.
     */
    private int viewWidth;
    private int viewHeight;
    private Handler handler;
    /**
     * Current music-stream volume; savedVolume is the level restored when unmuting.
     */
    private int volume;
    private int savedVolume;
    /**
     * Makes the message with what 5 go out at most once, whether advanceStep or showLastStep sends
     * it.
     */
    private boolean endSent;
    /**
     * Click trackers and message 4 are sent only on the first link open; later opens still launch
     * the link.
     */
    private boolean urlsOpened;
    private View exitView;
    /**
     * Both counters drop by one on each timer tick. remainingSeconds decides when the close button
     * appears, and totalSeconds sets the length of the timer that resume creates. Example: total
     * 15 and remaining 5 show the close button after 5 ticks, and pausing after 8 ticks makes
     * resume start a 7-second timer.
     */
    private int totalSeconds;
    private int remainingSeconds;

    public AdSceneView(Context context, PlaybackController<ExoPlayer> controller, Handler handler, AdInfo config) {
        super(context);
        this.config = config;
        this.remainingSeconds = config.initialSeconds;
        this.totalSeconds = config.totalSeconds;
        this.controller = controller;
        this.handler = handler;
        container = new RelativeLayout(context);
        // Added first so the video is lowest in z-order, with container and then the controls
        // stacked above it.
        attachPlayerView();
        addView(container);
        // Must run before setupCountdown, which reuses the close button's layout params.
        setupCloseButton(context);
        setupSoundButton(context);
        setupCountdown(context);
        // Stage setup waits for this callback, because element sizes need the measured width and
        // height.
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    /**
     * Cancels and detaches the timer and pauses both audio players; video playback is left to
     * callers such as showExitDialog.
     */
    public void pause() {
        if (countdown != null) {
            countdown.detach();
        }
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
        if (effectPlayer != null) {
            effectPlayer.pause();
        }
    }

    public void resume() {
        if (totalSeconds > 0) {
            // A new timer is built from the seconds still left; once handleStepBoundaries zeroes
            // totalSeconds, no timer restarts.
            countdown = new SceneCountdown(this, totalSeconds * 1000, 1000);
            countdown.start();
        }

        if (controller != null) {
            // Music resumes only on stages whose closable flag is set, the same rule updateMusic
            // uses.
            if (musicPlayer != null && currentStep.closable) {
                musicPlayer.start();
            }
            if (effectPlayer != null) {
                effectPlayer.start();
            }
        }
    }

    /**
     * Teardown runs in order: stop pre-draw callbacks, stop the timer, drop the images, recycle
     * the bitmaps, release the audio, and finally pause and drop the controller.
     */
    public void destroy() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        if (countdown != null) {
            countdown.detach();
        }
        clearImageViews();
        clearBitmaps();
        releasePlayers();
        if (controller != null) {
            controller.getPlayer().b(this);
            controller.pause();
            controller = null;
        }
    }

    private void attachPlayerView() {
        // A view can have only one parent, so the player view is taken out of any earlier layout
        // before addView.
        if (controller.getView() != null && controller.getView().getParent() != null) {
            ((ViewGroup) controller.getView().getParent()).removeView(controller.getView());
        }
        addView(controller.getView());
        // After addView into this RelativeLayout, the child carries RelativeLayout.LayoutParams,
        // so the cast holds.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controller.getView().getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        controller.getView().setLayoutParams(params);
    }

    private void setupSoundButton(final Context context) {
        soundButton = new ImageView(context);
        addView(soundButton);
        // Starts with the sound-off icon; updateSoundIcon then sets it from the actual stream
        // volume.
        int id = ResourceLookup.getId(context, "drawable", "playable_ads_soundoff");
        soundButton.setImageResource(id);
        soundButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) soundButton.getLayoutParams();
        params.width = context.getResources().getDimensionPixelOffset(ResourceLookup.getId(context, "dimen", "playable_ads_scene_close_btn_width"));
        params.height = context.getResources().getDimensionPixelOffset(ResourceLookup.getId(context, "dimen", "playable_ads_scene_close_btn_height"));
        // Anchored bottom-left and sized like the close button.
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        int margin = context.getResources().getDimensionPixelOffset(ResourceLookup.getId(context, "dimen", "playable_ads_12dp"));
        params.setMargins(0, margin, margin, 0);
        soundButton.setLayoutParams(params);
        soundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSound(context);
            }
        });
        updateSoundIcon(context);
    }

    private void setupCloseButton(final Context context) {
        closeButton = new ImageView(context);
        addView(closeButton);
        int id = ResourceLookup.getId(context, "drawable", "playable_ads_close_btn");
        closeButton.setImageResource(id);
        closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        params.width = context.getResources().getDimensionPixelOffset(ResourceLookup.getId(context, "dimen", "playable_ads_scene_close_btn_width"));
        params.height = context.getResources().getDimensionPixelOffset(ResourceLookup.getId(context, "dimen", "playable_ads_scene_close_btn_height"));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(params);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });
        // Hidden until the countdown reaches zero or the first stage is applied again while a
        // timer exists.
        closeButton.setVisibility(GONE);
    }


    private void setupCountdown(final Context context) {
        countdownText = new TextView(context);
        countdownText.setBackgroundResource(ResourceLookup.getId(context, "drawable", "playable_ads_only_circle"));
        // 14sp white text over a circular background, shown in the close button's spot.
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        countdownText.setTextColor(ContextCompat.getColor(context, ResourceLookup.getId(context, "color", "playable_ads_white")));
        countdownText.setGravity(Gravity.CENTER);
        addView(countdownText);
        // Shares the close button's layout params so it sits in the same spot
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();

        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        countdownText.setLayoutParams(params);
    }

    /**
     * Switches between 0 and savedVolume on the music stream (flags 0, so no system volume UI),
     * then rereads the stream to set the icon.
     */
    private void toggleSound(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (volume == 0) {
            volume = savedVolume;
        } else {
            volume = 0;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        updateSoundIcon(context);
    }

    private void updateSoundIcon(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // If the stream is muted and no level has been saved, 5 becomes the level to restore.
        // Example: starting muted, a tap sets the stream to 5.
        if (savedVolume == 0 && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            savedVolume = 5;
        }
        // Read back from the system so the icon reflects volume changes made outside this view.
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volume == 0) {
            soundButton.setImageResource(ResourceLookup.getId(context, "drawable", "playable_ads_soundoff"));
        } else {
            soundButton.setImageResource(ResourceLookup.getId(context, "drawable", "playable_ads_soundon"));
        }
    }

    private void showInfoView(final Context context) {
        // Inflated once and added full-screen on top; later calls only make it visible again.
        if (infoView == null) {
            // Needs an Activity context for its layout inflater.
            final Activity activity = (Activity) context;
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            View layoutRes = layoutInflater.inflate(ResourceLookup.getId(context, "layout", "playable_ads_info_layout"), null);
            infoView = layoutRes;
            infoView.findViewById(ResourceLookup.getId(context, "id", "confirm")).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoView.setVisibility(GONE);
                }
            });
            TextView textView = (TextView) infoView.findViewById(ResourceLookup.getId(context, "id", "content"));
            String content = textView.getText().toString();
            // The text is split into three spans around the first occurrence of the phrase: black
            // before it, blue over it and black after it. Example: "See Privacy Policy" gives
            // start 4 and a blue range of 4 to 18.
            int start = content.indexOf("Privacy Policy");
            SpannableString spannableString = new SpannableString(textView.getText());
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, ResourceLookup.getId(context, "color", "playable_ads_black"))), 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), start, start + "Privacy Policy".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, ResourceLookup.getId(context, "color", "playable_ads_black"))), start + "Privacy Policy".length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
            // A tap anywhere on the text opens the policy link; the resolveActivity check skips
            // startActivity when no app can handle it.
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("http://www.adsdk.example/policy");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }
                }
            });
            infoView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(infoView);
        } else {
            infoView.setVisibility(VISIBLE);
        }

    }

    private void showExitDialog(final Context context) {
        // Records whether the video was playing so that cancel restarts it only in that case;
        // pause() also stops the timer and the audio.
        if (controller.isPlaying()) {
            pendingRelease = true;
            controller.pause();
        }
        pause();
        if (exitView == null) {
            final Activity activity = (Activity) context;
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            View layoutRes = layoutInflater.inflate(ResourceLookup.getId(context, "layout", "playable_ads_exit_layout"), null);
            exitView = layoutRes;
            // Cancel restores video, timer and audio, then hides the dialog.
            exitView.findViewById(ResourceLookup.getId(context, "id", "cancel")).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pendingRelease) {
                        controller.start();
                        pendingRelease = false;
                    }
                    resume();
                    exitView.setVisibility(GONE);
                }
            });
            // Sends close message 1 with false, unlike the true that onCloseClicked sends, and
            // only if no close is already pending.
            exitView.findViewById(ResourceLookup.getId(context, "id", "close")).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!closeRequested) {
                        closeRequested = true;
                        handler.obtainMessage(1, Boolean.valueOf(false)).sendToTarget();
                    }
                }
            });
            exitView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(exitView);
        } else {
            exitView.setVisibility(VISIBLE);
        }

    }

    private void createLayerViews() {
        layerViews = new ArrayList<>();
        PlayableScene scene = config.scene;
        if (scene != null) {
            if (scene.assets != null) {
                for (int i = 0; i < scene.assets.size(); i++) {
                    // Passing this view as parent adds the scene-level elements directly to the
                    // layout, above container, using the current viewWidth and viewHeight.
                    View view = createImageElement(AdSceneView.this, scene.assets.get(i));
                    view.setVisibility(VISIBLE);
                    layerViews.add(view);
                }
            }
            if (scene.sections != null) {
                for (int i = 0; i < scene.sections.size(); i++) {
                    View view = createTouchElement(AdSceneView.this, scene.sections.get(i));
                    view.setVisibility(VISIBLE);
                    layerViews.add(view);
                }
            }
        }
    }

    /**
     * Recycles each bitmap that is still reachable and not yet recycled, then empties the list.
     */
    private void clearBitmaps() {
        for (int i = 0; i < bitmaps.size(); i++) {
            WeakReference<Bitmap> bitmap = bitmaps.get(i);
            if (bitmap != null && bitmap.get() != null) {
                Bitmap bitmapRef = bitmap.get();
                if (!bitmapRef.isRecycled()) {
                    bitmapRef.recycle();
                }
            }
        }
        bitmaps.clear();
    }

    /**
     * Reached from player end and discontinuity events, and from gestures whose target is not in
     * the stage list.
     */
    private void advanceStep() {
        // On the last stage, the end message is reported once before any further routing.
        if (isLastStep() && !endSent) {
            endSent = true;
            handler.obtainMessage(5).sendToTarget();
        }
        if (currentStep != null) {
            // A stage picked by a gesture takes priority over the current stage's duration
            // routing.
            if (nextStep != null) {
                currentStep = nextStep;
                applyCurrentStep();
                nextStep = null;
            } else {
                // duration is used as a routing code: -3, -2 and -1 are special cases, and any
                // other value is the index of the next stage. Example: 3 applies the stage whose
                // index is 3, and 9 with no such stage falls back to showLastStep.
                int duration = currentStep.duration;
                switch (duration) {
                    case -3:
                        break;
                    case -2: {
                        onCloseClicked();
                    }
                    break;
                    case -1: {
                        openLink(getContext());
                    }
                    break;
                    default: {
                        currentStep = findStepById(duration);
                        if (currentStep != null) {
                            applyCurrentStep();
                        } else {
                            showLastStep();
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns the first stage whose index field equals the given id, or null.
     */
    private Stage findStepById(int duration) {
        for (int i = 0; i < config.stages.size(); i++) {
            Stage step = config.stages.get(i);
            if (step.index == duration) {
                return step;
            }
        }
        return null;
    }

    /**
     * Boundary handling comes first, then the old images are cleared before the new ones are
     * added. Assets are added before groups, so the touch targets sit above the images in
     * container. The controls are brought forward last so the layer views cannot cover them.
     */
    private void applyCurrentStep() {
        if (currentStep != null) {
            handleStepBoundaries();
            clearBitmaps();
            clearImageViews();
            updateSoundEffect();
            updateMusic();
            addFrontElements(container);
            addBackElements(container);
            updateLayerVisibility();
            soundButton.bringToFront();
            closeButton.bringToFront();
            countdownText.bringToFront();
        }
    }

    private void handleStepBoundaries() {
        // Stages are matched by their index field. A config with a single stage takes both the
        // first-stage and last-stage branches.
        if (currentStep.index == config.stages.get(0).index) {
            // First entry starts the timer; revisiting the first stage while a timer exists shows
            // the close button at once.
            if (countdown == null) {
                countdown = new SceneCountdown(AdSceneView.this, totalSeconds * 1000, 1000);
                countdown.start();
            } else {
                closeButton.setVisibility(VISIBLE);
            }
        }
        if (currentStep.index == config.stages.get(config.stages.size() - 1).index) {
            if (countdown != null) {
                // Zeroing both counters keeps resume from restarting a timer on the last stage.
                totalSeconds = 0;
                remainingSeconds = 0;
                countdown.detach();
            }
            lastStepReached = true;
            closeButton.setVisibility(GONE);
            countdownText.setVisibility(GONE);

            if (controller != null) {
                controller.pause();
            }
        }
    }

    private void updateMusic() {
        // Music plays only on stages with the closable flag set. The player is created on the
        // first such stage and loops when config.music.loop is 1; player exceptions are caught so
        // stage rendering continues.
        if (currentStep.closable) {
            try {
                if (musicPlayer == null) {
                    musicPlayer = createPlayer(config.music.url, config.music.loop == 1);
                } else if (!musicPlayer.isPlaying()) {
                    musicPlayer.start();
                }
            } catch (Exception e) {

            }
        } else {
            try {
                if (musicPlayer != null && musicPlayer.isPlaying()) {
                    musicPlayer.pause();
                }
            } catch (Exception e) {

            }
        }
    }

    private void releasePlayers() {
        if (musicPlayer != null) {
            musicPlayer.release();
        }
        if (effectPlayer != null) {
            effectPlayer.release();
        }
    }

    /**
     * Each stage replaces the effect player: the old one is stopped and released, and the new one
     * plays currentStep.label with skippable as its loop flag. The field is null when there is no
     * label or no file.
     */
    private void updateSoundEffect() {
        if (effectPlayer != null) {
            try {
                if (effectPlayer.isPlaying()) {
                    effectPlayer.stop();
                }
                effectPlayer.release();
            } catch (Exception e) {

            }
        }
        effectPlayer = createPlayer(currentStep.label, currentStep.skippable);
    }

    /**
     * Resolves url against the directory for config.resourceName. A missing or empty file, or an
     * IOException, gives null. A returned player has been prepared synchronously and is already
     * playing.
     */
    private MediaPlayer createPlayer(String url, boolean loop) {
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            String fileName = ResourcePaths.getResourcePath(getContext(), config.resourceName) + File.separator + url;
            File file = new File(fileName);
            if (file.exists() && file.length() > 0) {
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(fileName);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.prepare();
                    mediaPlayer.setLooping(loop);
                    mediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    mediaPlayer.release();
                    return null;
                }
                return mediaPlayer;
            } else {
                return null;
            }

        }
    }

    private void clearImageViews() {
        if (container != null) {
            // Walks backwards so removing a child does not shift the children still to be visited.
            // The cast holds because container receives only ImageViews from the element builders.
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                ImageView imageView = (ImageView) container.getChildAt(i);
                imageView.setImageBitmap(null);
                imageView.setOnTouchListener(null);
                ((ViewGroup) imageView.getParent()).removeView(imageView);
            }
            container.removeAllViews();
        }
    }

    private void updateLayerVisibility() {
        // Created lazily on the first stage, after onPreDraw has set the view size; all layer
        // views are then shown or hidden together by the current stage's autoClose flag.
        if (layerViews == null) {
            createLayerViews();
        }
        for (int i = 0; i < layerViews.size(); i++) {
            View view = layerViews.get(i);
            if (currentStep.autoClose) {
                view.setVisibility(VISIBLE);
            } else {
                view.setVisibility(GONE);
            }
        }

    }

    /**
     * Image assets of the current stage, added to container before the touch groups.
     */
    private void addFrontElements(ViewGroup parent) {
        if (currentStep.assets != null) {
            for (int i = 0; i < currentStep.assets.size(); i++) {
                Asset asset = currentStep.assets.get(i);
                createImageElement(parent, asset);
            }
        }
    }

    /**
     * Swipe targets of the current stage, added after the images so they sit above them.
     */
    private void addBackElements(ViewGroup parent) {
        if (currentStep.groups != null) {
            for (int i = 0; i < currentStep.groups.size(); i++) {
                Group group = currentStep.groups.get(i);
                createTouchElement(parent, group);
            }
        }
    }

    private View createImageElement(ViewGroup container, Asset asset) {
        double x = asset.x;
        double y = asset.y;
        double width = asset.width;
        double height = asset.height;

        // Geometry is given as fractions of the view size and truncated to pixels. Example: x 0.1
        // and width 0.5 on a 1080-pixel-wide view give a 108 left margin and a 540 width.
        int imageWidth = (int) (width * viewWidth);
        int imageHeight = (int) (height * viewHeight);
        int marginLeft = (int) (x * viewWidth);
        int marginTop = (int) (y * viewHeight);

        ImageView imageView = new ImageView(getContext());
        if (container != null) {
            // Adding the view first gives it default RelativeLayout params, so the cast below
            // holds.
            container.addView(imageView);
        }
        RelativeLayout.LayoutParams params = (LayoutParams) imageView.getLayoutParams();
        params.width = imageWidth;
        params.height = imageHeight;
        params.setMargins(marginLeft, marginTop, 0, 0);
        imageView.setLayoutParams(params);
        String url = asset.url;
        if (!TextUtils.isEmpty(url)) {
            String fileName = ResourcePaths.getResourcePath(getContext(), config.resourceName) + File.separator + url;
            if (!TextUtils.isEmpty(fileName)) {
                // If decoding fails, the view stays empty but still keeps its place in the layout.
                Bitmap bitmap = BitmapFactory.decodeFile(fileName);
                if (bitmap != null) {
                    // Assets with order 2 keep their aspect ratio; all others are stretched to
                    // fill the box.
                    if (asset.order == 2) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    } else {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
        return imageView;
    }

    private View createTouchElement(ViewGroup container, Group group) {
        double x = group.x;
        double y = group.y;
        double width = group.width;
        double height = group.height;

        // Width and height are doubled while the margins are not. Example: width 0.2 on a
        // 1080-pixel view gives a 432-pixel target starting at x times 1080. The view has no
        // image, so it acts as an invisible touch area.
        int imageWidth = (int) (width * viewWidth * 2);
        int imageHeight = (int) (height * viewHeight * 2);
        int marginLeft = (int) (x * viewWidth);
        int marginTop = (int) (y * viewHeight);
        ImageView imageView = new ImageView(getContext());
        if (container != null) {
            container.addView(imageView);
        }
        RelativeLayout.LayoutParams params = (LayoutParams) imageView.getLayoutParams();
        params.width = imageWidth;
        params.height = imageHeight;
        params.setMargins(marginLeft, marginTop, 0, 0);
        imageView.setLayoutParams(params);
        final List<Gesture> gestures = group.hotspots;

        // Asks the parent not to intercept, so swipes reach this target's listener.
        imageView.getParent().requestDisallowInterceptTouchEvent(true);
        // The first hotspot whose direction matches decides the result. true makes
        // SwipeTouchListener drop this listener; no match returns false so the listener keeps
        // working.
        imageView.setOnTouchListener(new SwipeTouchListener(getContext(), new SwipeListener() {
            @Override
            public boolean onSwipe(int direction) {
                if (gestures != null && gestures.size() > 0) {
                    for (int i = 0; i < gestures.size(); i++) {
                        Gesture gesture = gestures.get(i);
                        if (direction == gesture.direction) {
                            return handleAction(gesture);
                        }
                    }
                }
                return false;
            }
        }));
        return imageView;
    }

    private void onCloseClicked() {
        // For adType 1, the close goes ahead when no stage is shown yet, on the last stage, after
        // the last stage was reached, or once closeDelaySeconds have passed since startTime;
        // otherwise the exit dialog opens. Example: with a delay of 5, a tap at 3 seconds on a
        // middle stage opens the dialog, and a tap at 6 seconds sends message 1. Other ad types do
        // nothing here.
        if (config.adType == 1) {
            boolean asLast = currentStep != null && currentStep.index == lastStep().index;
            int seenSeconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
            boolean canSkip = seenSeconds >= config.closeDelaySeconds;
            if (currentStep != null && !asLast) {
                if (lastStepReached) {

                } else if (canSkip) {

                } else {
                    showExitDialog(getContext());
                    return;
                }
            }
            if (!closeRequested) {
                closeRequested = true;
                this.handler.obtainMessage(1, Boolean.valueOf(true)).sendToTarget();
            }
        } else if (config.adType == 2) {
            if (!closeRequested) {
                closeRequested = true;
                this.handler.obtainMessage(2, Boolean.valueOf(true)).sendToTarget();
            }
        }

    }

    /**
     * The return value goes back to SwipeTouchListener: true stops later callbacks for that
     * element, while false keeps it responsive.
     */
    private boolean handleAction(Gesture gesture) {
        switch (gesture.action) {
            case -3: // no action
                return true;
            case -1: // open the click-through link
                openLink(getContext());
                return false;
            case -2: // close
                onCloseClicked();
                return true;
            case -4: // show the info view
                showInfoView(getContext());
                return false;
            default:
                try {
                    if (currentStep != null) {

                        // Any other action is a stage id. If the id is in the list, the controller
                        // seeks to its position and advanceStep later applies the stored nextStep.
                        // If it is not, nextStep is null and advanceStep falls back to the current
                        // stage's routing.
                        int stepIndex = findStepIndex(gesture.action);
                        nextStep = findStepById(gesture.action);
                        if (stepIndex != -1) {
                            if (controller.getPlayer() != null && !controller.getPlayer().b()) {
                                controller.start();
                            }
                            controller.seekToStage(stepIndex);
                        } else {
                            advanceStep();
                        }
                    }
                } catch (Exception e) {

                }
                return true;
        }
    }

    /**
     * Does nothing if clickUrl is empty. Any exception from tracking or launching is caught and
     * ignored.
     */
    private void openLink(Context context) {
        try {
            if (!TextUtils.isEmpty(config.clickUrl)) {
                if (!urlsOpened) {
                    urlsOpened = true;
                    int size = config.clickTrackUrls != null ? config.clickTrackUrls.size() : 0;
                    for (int i = 0; i < size; i++) {
                        String trackUrl = config.clickTrackUrls.get(i);
                        RequestFactory.newDefaultRequest().setUrl(trackUrl).send();
                    }
                    this.handler.obtainMessage(4).sendToTarget();
                }
                Uri uri = Uri.parse(config.clickUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Reached when the timer finishes or a routed stage id is unknown; applying the last stage
     * hides the controls and pauses the video.
     */
    private void showLastStep() {
        if (!endSent) {
            endSent = true;
            handler.obtainMessage(5).sendToTarget();
        }
        currentStep = lastStep();
        applyCurrentStep();
    }

    private Stage lastStep() {
        // Assumes config.stages is not empty, as do firstStep and every lookup of the first or
        // last stage.
        int index = config.stages.size() - 1;
        return config.stages.get(index);
    }

    private Stage firstStep() {
        return config.stages.get(0);
    }

    /**
     * Returns the list position, not the id, because seekToStage takes a position; returns -1 when
     * the id is absent.
     */
    private int findStepIndex(int duration) {
        for (int i = 0; i < config.stages.size(); i++) {
            Stage step = config.stages.get(i);
            if (step.index == duration) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // 4: playback ended
        if (playbackState == 4) {
            advanceStep();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPositionDiscontinuity() {
        // Each discontinuity advances the stage flow, just as the end of playback does.
        advanceStep();
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParams) {

    }

    @Override
    public boolean onPreDraw() {
        // Runs on every frame, but setup happens only once, when a non-zero size is first
        // measured; it returns true so drawing always goes ahead.
        if (viewWidth == 0 || viewHeight == 0) {
            startTime = SystemClock.elapsedRealtime();
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            controller.getPlayer().a(AdSceneView.this);
            controller.start();
            currentStep = firstStep();
            applyCurrentStep();
            // Impression trackers are sent once, together with the start of the first stage.
            if (config.impressionUrls != null && config.impressionUrls.size() > 0) {
                for (int i = 0; i < config.impressionUrls.size(); i++) {
                    String trackUrl = config.impressionUrls.get(i);
                    RequestFactory.newDefaultRequest().setUrl(trackUrl).send();
                }
            }
        }
        return true;
    }

    boolean isLastStep() {
        // Compares stage ids rather than object references.
        return currentStep != null && currentStep.index == lastStep().index;
    }

    /**
     * Holds its view weakly so pending ticks do not keep it alive. Example: with remaining 3,
     * ticks show 2 and 1, then at 0 the text is hidden and the close button shown.
     */
    private static final class SceneCountdown extends CountDownTimer {
        WeakReference<AdSceneView> owner;

        SceneCountdown(AdSceneView owner, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (this.owner != null && this.owner.get() != null) {
                this.owner.get().remainingSeconds--;
                this.owner.get().totalSeconds--;
                if (owner.get().remainingSeconds <= 0) {
                    owner.get().countdownText.setVisibility(GONE);
                    owner.get().closeButton.setVisibility(VISIBLE);
                } else {
                    owner.get().closeButton.setVisibility(GONE);
                    owner.get().countdownText.setText(String.valueOf(owner.get().remainingSeconds));
                }
            }
        }

        @Override
        public void onFinish() {
            if (owner != null && owner.get() != null) {
                // When the time runs out, the view jumps to the last stage.
                owner.get().showLastStep();
            }
            owner = null;
        }

        /**
         * Cancels the timer and clears the reference, so any later callback finds no owner and
         * does nothing.
         */
        public void detach() {
            cancel();
            if (owner != null) {
                owner.clear();
                owner = null;
            }
        }
    }
}
