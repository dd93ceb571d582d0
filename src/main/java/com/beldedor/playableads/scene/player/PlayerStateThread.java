/*
 * Polls a PlaybackController every 10 ms while it plays and calls updateProgress each time.
 * requestUpdate starts a chain of delayed messages, and each one re-posts itself until isPlaying
 * turns false. shutdown cuts the chain by clearing the weak back-reference and then quitting the
 * thread.
 */
package com.beldedor.playableads.scene.player;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.beldedor.playableads.exoplayer2.g_2;

import java.lang.ref.WeakReference;

final class PlayerStateThread extends HandlerThread {

    private WeakHandler handler;

    private PlaybackController<g_2> player;


    private static final int QUERY_UPDATE_TIME_MS = 10;


    PlayerStateThread(PlaybackController<g_2> player) {
        super("PlayerStateQuery");
        this.player = player;
        // The no-argument Handler constructor binds to the Looper of the thread that builds this
        // object, so ticks run on that thread and it must have a Looper.
        this.handler = new WeakHandler(this);
        start();
    }

    void requestUpdate() {
        handler.obtainMessage(1).sendToTarget();
    }

    private static final class WeakHandler extends Handler {

        private WeakReference<PlayerStateThread> owner;

        WeakHandler(PlayerStateThread owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:{
                    if(owner != null && owner.get() != null){
                        owner.get().tick();
                    }
                    break;
                }
            }
        }

        void detach(){
            owner.clear();
        }
    }

    private void tick() {
        // Once playback stops, no new message is posted, so a later start must call requestUpdate
        // again.
        if (player != null && player.isPlaying()) {
            player.updateProgress();
            Message msg = handler.obtainMessage();
            msg.what = 1;
            handler.sendMessageDelayed(msg, QUERY_UPDATE_TIME_MS);
        }
    }

    void shutdown() {
        handler.detach();
        quit();
    }
}
