// Plain stand-in for ExoPlayer 1.x (a media engine, not rebuilt; com.google.android.exoplayer 1.x is not served): the input an extractor reads.
package com.google.android.exoplayer.extractor;

public interface ExtractorInput {
}
