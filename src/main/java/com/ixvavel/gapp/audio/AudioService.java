/*
 * Plays one AudioTrack at a time through a single MediaPlayer, driven by intents that callers and
 * the notification buttons send to onStartCommand. A START intent stores the track, announces it
 * and prepares a source asynchronously. onPrepared then calls startPlayback, which puts the
 * service in the foreground with the notification and starts a loop that broadcasts the position
 * every 100 ms while the player plays. Toggle, seek and close act on the same player, and each
 * state change is announced by a broadcast; bound clients reach the service through LocalBinder.
 */
package com.ixvavel.gapp.audio;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.ixvavel.gapp.audio.model.AudioTrack;
import com.ixvavel.gapp.security.SecureFile;
import com.ixvavel.gapp.util.LogUtil;

import java.io.File;
import java.io.IOException;

/**
 * AudioService is an Android Service for playing audio clips.
 */
public class AudioService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private static final int PROGRESS_INTERVAL_MS = 100;

    public static final String ACTION_START = "START";
    public static final String ACTION_TOGGLE_PLAY = "TOGGLE_PLAY";
    public static final String ACTION_CLOSE = "CLOSE";
    public static final String ACTION_SEEK = "SEEK";

    public static final String BROADCAST_PLAYING = "com.ixvavel.gapp.audio.broadcast.Playing";
    public static final String BROADCAST_AUDIO_CHANGED = "com.ixvavel.gapp.audio.broadcast.AudioChanged";
    public static final String BROADCAST_STARTED = "com.ixvavel.gapp.audio.broadcast.Started";
    public static final String BROADCAST_PAUSED = "com.ixvavel.gapp.audio.broadcast.Paused";
    public static final String BROADCAST_CLOSED = "com.ixvavel.gapp.audio.broadcast.Closed";

    private final IBinder binder = new LocalBinder();
    private AudioTrack currentAudio;
    private MediaPlayer mediaPlayer;
    /**
     * Every startForeground call passes this id, so each call replaces the same notification
     * instead of adding another.
     */
    private static final int NOTIFICATION_ID = 123456;
    private Handler handler = new Handler();
    private static final String TAG = LogUtil.tag(AudioService.class);
    private SecureFile secureFile;
    private AudioNotification notification;

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        notification = new AudioNotification(getApplicationContext());
        setupPlayer();
    }

    @Override
    public void onDestroy() {
        // Removing the pending progress callback before release keeps progressRunnable from
        // querying a released player.
        handler.removeCallbacks(progressRunnable);
        mediaPlayer.release();
        if (secureFile != null) {
            secureFile.close();
            secureFile = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // An intent that is null or has no action does nothing.
        if (intent != null && intent.getAction() != null) {

            if (intent.getAction().equals(ACTION_START)) {

                // START requires an "audio" extra holding an AudioTrack; the track is stored
                // before broadcastAudioChanged reads it.
                currentAudio = (AudioTrack) intent.getExtras().get("audio");
                broadcastAudioChanged();
                // A track marked playing goes through prepareSource, which branches again on
                // isPaused; any other track's local path goes straight to the player as a file
                // path.
                if (currentAudio.isPlaying()) {
                    prepareSource(currentAudio.getLocalPath());
                } else {
                    prepareDataSource(currentAudio.getLocalPath());
                }

            } else if (intent.getAction().equals(ACTION_SEEK)) {

                // SEEK reads milliseconds from the "ms" extra.
                seekTo(intent.getExtras().getInt("ms"));

            } else if (intent.getAction().equals(ACTION_TOGGLE_PLAY)) {

                togglePlayback();

            } else if (intent.getAction().equals(ACTION_CLOSE)) {

                stopPlayback();

            }

        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Broadcasts the close first, then stops the player, releases the secure file and removes the
     * notification. The stopped player is returned to idle by the reset in the next prepare call.
     */
    private void stopPlayback() {
        broadcastClosed();
        mediaPlayer.stop();
        if (secureFile != null) {
            secureFile.close();
            secureFile = null;
        }
        stopForeground(true);
    }

    public void togglePlayback() {
        if (mediaPlayer.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * Seeks only while the player is playing, so a seek sent while paused is dropped.
     */
    private void seekTo(int position) {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * Left empty; when a track ends, the progress loop stops by itself because isPlaying turns
     * false.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    private void startPlayback() {
        // The guard keeps a second progress loop from being posted when playback is already
        // running.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            broadcastStarted();
            notification.showPauseIcon();
            // Reposting the foreground notification makes the pause icon set above visible.
            startForegroundNotification();
            // The loop reposts itself only while playing, so a pause ends it and the next start
            // posts it again.
            handler.postDelayed(progressRunnable, PROGRESS_INTERVAL_MS);
        }
    }

    private void pausePlayback() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            broadcastPaused();
            notification.showPlayIcon();
            // Stays in the foreground while paused, reposting the notification so the play icon
            // shows.
            startForegroundNotification();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false tells MediaPlayer the error was not handled, so it goes on to call
        // onCompletion, which does nothing here.
        return false;
    }

    private void setupPlayer() {
        // A partial wake lock keeps the CPU running during playback with the screen off.
        mediaPlayer.setWakeMode(getApplicationContext(),
                PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    public void prepareDataSource(String dataSource) {
        // reset returns the player to the idle state, the only state in which setDataSource is
        // accepted. prepareAsync then ends in onPrepared, which starts playback. On IOException
        // the error is logged and nothing plays.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(dataSource);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e("MUSIC SERVICE", "Error setting data source", e);
        }
    }

    public void prepareSource(String sourceURI) {
        mediaPlayer.reset();
        // A paused track is read through a SecureFile keyed by its caption, and the path that
        // SecureFile exposes goes to prepareDataSource. Otherwise the path is parsed as a URI and
        // resolved through the application context.
        if(currentAudio.isPaused()) {
            File file = new File(sourceURI);
            secureFile = new SecureFile(file, currentAudio.getCaption());
            secureFile.open();
            prepareDataSource(secureFile.getPath());
        } else {
            try {
                Uri uri = Uri.parse(sourceURI);
                mediaPlayer.setDataSource(getApplicationContext(), uri);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                Log.e("MUSIC SERVICE", "Error setting data source", e);
            }
        }
    }

    /**
     * Both values are in milliseconds, read straight from the player for bound clients and for the
     * progress broadcast.
     */
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    private void broadcastClosed() {
        Intent intent = new Intent();
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in apps that are in the
        // stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction(BROADCAST_CLOSED);
        sendBroadcast(intent);
    }

    private void broadcastPlaying() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction(BROADCAST_PLAYING);
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(getPackageName());
        intent.putExtra("duration", getDuration());
        intent.putExtra("current_position", getCurrentPosition());
        intent.putExtra("audio", currentAudio);
        sendBroadcast(intent);
    }

    private void broadcastAudioChanged() {
        // The notification title is taken from the track's URL before the change is broadcast.
        notification.setTitle(currentAudio.getUrl());
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction(BROADCAST_AUDIO_CHANGED);
        intent.setPackage(getPackageName());
        intent.putExtra("audio", currentAudio);
        sendBroadcast(intent);
    }

    private void broadcastStarted() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction(BROADCAST_STARTED);
        intent.setPackage(getPackageName());
        intent.putExtra("audio", currentAudio);
        sendBroadcast(intent);
    }

    private void broadcastPaused() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction(BROADCAST_PAUSED);
        intent.setPackage(getPackageName());
        intent.putExtra("audio", currentAudio);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer.isPlaying()) {
                broadcastPlaying();
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    @Override
    public void onPrepared(MediaPlayer mp) {
        startPlayback();
    }

    private void startForegroundNotification() {
        startForeground(NOTIFICATION_ID, notification);
    }

    public class LocalBinder extends Binder {
        /**
         * getService is package-private, so only classes in this package can get the service from
         * the binder.
         */
        AudioService getService() {
            return AudioService.this;
        }
    }
}
