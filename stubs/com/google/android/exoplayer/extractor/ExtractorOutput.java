// Plain stand-in for ExoPlayer 1.x (a media engine, not rebuilt; com.google.android.exoplayer 1.x is not served): where an extractor puts its tracks.
package com.google.android.exoplayer.extractor;

public interface ExtractorOutput {
}
