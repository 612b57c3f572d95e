// Plain stand-in for ExoPlayer 1.x (a media engine, not rebuilt; com.google.android.exoplayer 1.x is not served): the player
// keeps play state, position clock and listeners; prepare() reports READY, and nothing is decoded,
// so the duration stays unknown.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;
    long UNKNOWN_TIME = -1;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    void addListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void stop();

    void release();

    long getBufferedPosition();

    long getDuration();

    long getCurrentPosition();

    final class Factory {
        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount) {
            return new Impl();
        }
    }

    final class Impl implements ExoPlayer {
        private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
        private final Handler handler = new Handler(Looper.getMainLooper());
        private int state = STATE_IDLE;
        private boolean playWhenReady;
        private long positionMs;
        private long playingSince = -1;

        @Override
        public void addListener(Listener listener) {
            listeners.add(listener);
        }

        @Override
        public void prepare(TrackRenderer... renderers) {
            positionMs = 0;
            playingSince = -1;
            setState(STATE_PREPARING);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (state == STATE_PREPARING) {
                        setState(STATE_READY);
                        updateClock();
                    }
                }
            });
        }

        @Override
        public void setPlayWhenReady(boolean play) {
            if (playWhenReady == play) {
                return;
            }
            positionMs = getCurrentPosition();
            playWhenReady = play;
            updateClock();
            for (Listener l : listeners) {
                l.onPlayerStateChanged(playWhenReady, state);
                l.onPlayWhenReadyCommitted();
            }
        }

        @Override
        public boolean getPlayWhenReady() {
            return playWhenReady;
        }

        @Override
        public void seekTo(long position) {
            positionMs = Math.max(0, position);
            updateClock();
        }

        @Override
        public void stop() {
            positionMs = getCurrentPosition();
            playingSince = -1;
            setState(STATE_IDLE);
        }

        @Override
        public void release() {
            stop();
            listeners.clear();
        }

        @Override
        public long getBufferedPosition() {
            return getCurrentPosition();
        }

        @Override
        public long getDuration() {
            return UNKNOWN_TIME;
        }

        @Override
        public long getCurrentPosition() {
            return playingSince < 0 ? positionMs : positionMs + SystemClock.elapsedRealtime() - playingSince;
        }

        private void updateClock() {
            playingSince = playWhenReady && state == STATE_READY ? SystemClock.elapsedRealtime() : -1;
        }

        private void setState(int newState) {
            state = newState;
            for (Listener l : listeners) {
                l.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }
}
