/*
 * Feeds an ad's stages from local files to the player and pauses at non-skippable stages with a
 * negative duration. The constructor keeps only stages that have a target URL and builds a
 * Timeline over them. prepare turns each kept stage into a media source in that same order. start
 * calls player.a(true) and starts polling, and each poll runs updateProgress, which maps the
 * player's current index back to a stage. Call the constructor, then prepare, then start; stop
 * ends polling for good.
 */
package com.beldedor.playableads.scene.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.beldedor.playableads.cache.ResourcePaths;
import com.beldedor.playableads.exoplayer2.d.a_2;
import com.beldedor.playableads.exoplayer2.d.c;
import com.beldedor.playableads.exoplayer2.d.f;
import com.beldedor.playableads.exoplayer2.e.b_2;
import com.beldedor.playableads.exoplayer2.f.g;
import com.beldedor.playableads.exoplayer2.f.h;
import com.beldedor.playableads.exoplayer2.g_2;
import com.beldedor.playableads.exoplayer2.h_2;
import com.beldedor.playableads.exoplayer2.s;
import com.beldedor.playableads.exoplayer2.ui.SimpleExoPlayerView;
import com.beldedor.playableads.scene.model.AdInfo;
import com.beldedor.playableads.scene.model.Stage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScenePlayer implements PlaybackController {

    private Context context;
    private AdInfo playable;
    /**
     * Positions in this filtered list, not Stage.index, are what Timeline and the media sources
     * index by.
     */
    private List<Stage> stages;
    private Timeline timeline;

    private s player;
    private SimpleExoPlayerView playerView;
    private PlayerStateThread stateThread;

    /**
     * Starts at -1 so that the first index updateProgress sees always counts.
     */
    private int currentIndex = -1;

    public ScenePlayer(Context context, AdInfo playable) {
        this.context = context;
        this.playable = playable;
        this.stages = new ArrayList<>();
        b_2 trackSelector = new b_2();
        player = h_2.a(context.getApplicationContext(), trackSelector);
        playerView = new SimpleExoPlayerView(context);
        stateThread = new PlayerStateThread(this);
        for (int i = 0; i < playable.stages.size(); i++) {
            // Dropping stages that have no URL means the same stage can sit at different positions
            // in playable.stages and in stages.
            if (!TextUtils.isEmpty(playable.stages.get(i).targetUrl)) {
                stages.add(playable.stages.get(i));
            }
        }
        timeline = new Timeline(stages);
    }

    @Override
    public void start() {
        if (player != null) {
            player.a(true);
        }
        if (stateThread != null) {
            stateThread.requestUpdate();
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.a(false);
        }
    }

    /**
     * After shutdown, requestUpdate reaches a detached handler, so start can no longer restart
     * polling.
     */
    @Override
    public void stop() {
        this.context = null;
        if (player != null) {
            player.c();
        }
        if (stateThread != null) {
            stateThread.shutdown();
        }
    }

    @Override
    public void prepare() {
        if (stages != null && stages.size() > 0) {
            if (player != null && playerView != null) {
                f mediaSource = createMediaSource();
                if (mediaSource != null) {
                    player.a(mediaSource);
                }
                playerView.setPlayer(player);
            }
        }
    }

    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;
        if (player != null) {
            // playing only while neither ended (4) nor idle (1)
            isPlaying = player.b() && player.a() != 4 && player.a() != 1;
        }
        return isPlaying;
    }

    @Override
    public View getView() {
        return playerView;
    }

    /**
     * Takes a position in playable.stages and looks for the filtered stage with the same
     * Stage.index; a stage dropped for lacking a URL is never found, and the call then does
     * nothing. For stages non-skippable, skippable, non-skippable, seekToStage(2) seeks to
     * startOf(2) = 10000001.
     */
    @Override
    public void seekToStage(int stage) {
        Stage target = playable.stages.get(stage);
        int targetIndex = -1;
        for (int i = 0; i < stages.size(); i++) {
            if (stages.get(i).index == target.index) {
                targetIndex = i;
                break;
            }
        }
        if (targetIndex != -1) {
            int seekIndex = getStartOffset(targetIndex);
            // unset position: start of the target window
            player.a(seekIndex, -9223372036854775807L);
        }
    }

    /**
     * Acts once per new value of player.d(), and only when player.e() minus player.f() is at most
     * 100. It maps that value through Timeline to a stage and pauses if the stage is non-skippable
     * with a negative duration.
     */
    @Override
    public synchronized void updateProgress() {
        if (player != null) {
            long elapse = player.f();
            long progress = player.e() - elapse;
            int windowIndex = player.d();
            if (progress <= 100L && currentIndex != windowIndex) {
                currentIndex = windowIndex;
                int realIndex = getIndexAtPosition(currentIndex);
                Stage stage = getStage(realIndex);
                if (stage != null && stage.duration < 0 && !stage.skippable) {
                    pause();
                }
            }
        }
    }

    @Override
    public Object getPlayer() {
        return getExoPlayer();
    }

    public g_2 getExoPlayer() {
        return player;
    }

    /**
     * Builds one source per filtered stage, in list order, from the ResourcePaths folder plus
     * targetUrl. Skippable stages are wrapped with 10000000, the same count Timeline adds for each
     * skippable stage, so changing one without the other makes seeks and stage lookups drift.
     */
    private f createMediaSource() {
        g bandwidthMeter = new g();
        h dataSourceFactory = new h(bandwidthMeter);
        com.beldedor.playableads.exoplayer2.b.a.d extractorsFactory = new com.beldedor.playableads.exoplayer2.b.a.d();
        List<f> sources = new ArrayList<>();
        for (int i = 0; i < stages.size(); i++) {
            Stage stage = stages.get(i);
            String url = ResourcePaths.getResourcePath(context, playable.resourceName) + File.separator + stage.targetUrl;
            if (stage.skippable) {
                c source = new c(Uri.parse(url), dataSourceFactory, extractorsFactory, null, null);
                sources.add(new com.beldedor.playableads.exoplayer2.d.d(source, 10000000));
            } else {
                sources.add(new c(Uri.parse(url), dataSourceFactory, extractorsFactory, null, null));
            }
        }
        return new a_2(sources.toArray(new f[sources.size()]));
    }

    int getStartOffset(int playerIndex) {
        return timeline.startOf(playerIndex);
    }

    int getIndexAtPosition(int offset) {
        return timeline.indexOf(offset);
    }

    /**
     * Returns null for an index outside the list, such as -1 or the past-the-end value that
     * Timeline.indexOf gives after the last stage.
     */
    Stage getStage(int index) {
        return (index < stages.size() && index >= 0) ? stages.get(index) : null;
    }
}
