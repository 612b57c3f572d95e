// Plain stand-in for ExoPlayer 1.x (a media engine, not rebuilt; com.google.android.exoplayer 1.x is not served): a renderer handed to ExoPlayer.prepare,
// which asks it for its track's duration.
package com.google.android.exoplayer;

public abstract class TrackRenderer {

    public static final long UNKNOWN_TIME_US = -1;

    protected long getDurationUs() {
        return UNKNOWN_TIME_US;
    }
}
