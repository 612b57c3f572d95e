// Plain stand-in for ExoPlayer 1.x (a media engine, not rebuilt; com.google.android.exoplayer 1.x is not served): a playback error.
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {
}
