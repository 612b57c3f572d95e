package com.ixvavel.gapp.audio;

import android.content.BroadcastReceiver;

/**
 * Receives AudioService's broadcasts (the actions com.ixvavel.gapp.audio.broadcast.Started,
 * Playing, Paused, AudioChanged and Closed, AudioService.BROADCAST_*); a screen registers one
 * for the actions it follows.
 */
public abstract class AudioReceiver extends BroadcastReceiver {
}
