// Plain stand-in for ExoPlayer 1.x (a media engine, not rebuilt; com.google.android.exoplayer 1.x is not served): a container-format parser.
package com.google.android.exoplayer.extractor;

import java.io.IOException;

public interface Extractor {

    void init(ExtractorOutput output);

    boolean sniff(ExtractorInput input) throws IOException, InterruptedException;

    int read(ExtractorInput input, PositionHolder seekPosition) throws IOException, InterruptedException;

    void seek();
}
