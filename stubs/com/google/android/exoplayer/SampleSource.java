// Plain stand-in for ExoPlayer 1.x (a media engine, not rebuilt; com.google.android.exoplayer 1.x is not served): the source of media samples a renderer reads;
// it tells the media's duration (TrackRenderer.UNKNOWN_TIME_US when it can't).
package com.google.android.exoplayer;

public interface SampleSource {

    long getDurationUs();
}
