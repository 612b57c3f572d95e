// Plain stand-in for ExoPlayer 1.x (a media engine, not rebuilt; com.google.android.exoplayer 1.x is not served): a seek position an extractor may ask for.
package com.google.android.exoplayer.extractor;

public final class PositionHolder {
}
