/*
 * Controls a media player: prepare, start, pause, stop, seek to a stage, refresh progress, and
 * expose its view and player.
 */
package com.beldedor.playableads.scene.player;

import android.view.View;

public interface PlaybackController<Player> {

    void updateProgress();

    void seekToStage(int stage);

    Player getPlayer();

    View getView();

    boolean isPlaying();

    void prepare();

    void start();

    void stop();

    void pause();

}
