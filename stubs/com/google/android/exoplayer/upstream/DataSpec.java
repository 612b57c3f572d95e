// Plain stand-in for ExoPlayer 1.x (a media engine, not rebuilt; com.google.android.exoplayer 1.x is not served): which bytes of which uri to read.
package com.google.android.exoplayer.upstream;

public final class DataSpec {
}
