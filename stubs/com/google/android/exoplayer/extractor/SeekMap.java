// Plain stand-in for ExoPlayer 1.x (a media engine, not rebuilt; com.google.android.exoplayer 1.x is not served): maps a time to a stream position.
package com.google.android.exoplayer.extractor;

public interface SeekMap {

    boolean isSeekable();

    long getPosition(long timeUs);
}
