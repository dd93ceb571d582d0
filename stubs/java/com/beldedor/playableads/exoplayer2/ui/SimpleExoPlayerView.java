// Stand-in for the repackaged ExoPlayer 2.5 ui.SimpleExoPlayerView: a full-size SurfaceView that the player draws its video on.
package com.beldedor.playableads.exoplayer2.ui;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.beldedor.playableads.exoplayer2.s;

public final class SimpleExoPlayerView extends FrameLayout implements SurfaceHolder.Callback {
    private s player;
    private SurfaceHolder surface;

    public SimpleExoPlayerView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        // The surface fills the view whatever the video's aspect ratio, and no controls or artwork
        // are drawn, unlike ExoPlayer's view.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(s player) {
        this.player = player;
        player.setVideoSurfaceHolder(surface);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        if (player != null) {
            player.setVideoSurfaceHolder(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
        if (player != null) {
            player.setVideoSurfaceHolder(null);
        }
    }
}
