// Plain stand-in for ExoPlayer 1.x (a media engine, not rebuilt; com.google.android.exoplayer 1.x is not served): the player
// keeps play state, position clock and listeners; prepare() reports READY, and nothing is decoded.
// The duration is the longest that the renderers tell (unknown when none can); the clock stops at it and the player reports ENDED.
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
        private long durationMs = UNKNOWN_TIME;
        private final Runnable ended = new Runnable() {
            @Override
            public void run() {
                positionMs = durationMs;
                playingSince = -1;
                setState(STATE_ENDED);
            }
        };

        @Override
        public void addListener(Listener listener) {
            listeners.add(listener);
        }

        @Override
        public void prepare(TrackRenderer... renderers) {
            positionMs = 0;
            playingSince = -1;
            handler.removeCallbacks(ended);
            durationMs = UNKNOWN_TIME;
            for (TrackRenderer renderer : renderers) {
                long durationUs = renderer.getDurationUs();
                durationMs = Math.max(durationMs, durationUs < 0 ? UNKNOWN_TIME : durationUs / 1000);
            }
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
            positionMs = Math.max(0, durationMs == UNKNOWN_TIME ? position : Math.min(position, durationMs));
            if (state == STATE_ENDED) {
                setState(STATE_READY);
            }
            updateClock();
        }

        @Override
        public void stop() {
            positionMs = getCurrentPosition();
            playingSince = -1;
            handler.removeCallbacks(ended);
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
            return durationMs;
        }

        @Override
        public long getCurrentPosition() {
            long position = playingSince < 0 ? positionMs : positionMs + SystemClock.elapsedRealtime() - playingSince;
            return durationMs == UNKNOWN_TIME ? position : Math.min(position, durationMs);
        }

        private void updateClock() {
            playingSince = playWhenReady && state == STATE_READY ? SystemClock.elapsedRealtime() : -1;
            handler.removeCallbacks(ended);
            if (playingSince >= 0 && durationMs != UNKNOWN_TIME) {
                handler.postDelayed(ended, durationMs - positionMs);
            }
        }

        private void setState(int newState) {
            state = newState;
            for (Listener l : listeners) {
                l.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }
}
