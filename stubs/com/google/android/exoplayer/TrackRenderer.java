// Plain stand-in for ExoPlayer 1.x (a media engine, not rebuilt; com.google.android.exoplayer 1.x is not served): a renderer handed to ExoPlayer.prepare.
package com.google.android.exoplayer;

public abstract class TrackRenderer {
}
