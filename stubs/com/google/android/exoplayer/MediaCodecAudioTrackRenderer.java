// Plain stand-in for ExoPlayer 1.x (a media engine, not rebuilt; com.google.android.exoplayer 1.x is not served): the audio renderer; it only holds its source,
// whose duration it tells.
package com.google.android.exoplayer;

public class MediaCodecAudioTrackRenderer extends TrackRenderer {

    private final SampleSource source;

    public MediaCodecAudioTrackRenderer(SampleSource source) {
        this.source = source;
    }

    @Override
    protected long getDurationUs() {
        return source.getDurationUs();
    }
}
