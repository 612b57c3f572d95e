/*
 * Started and bound service that owns one MediaPlayer on the music stream and plays local files by
 * path. The controller starts it with a path extra and binds through LocalBinder to call its
 * methods directly; the stopped flag records whether playback was stopped or reset rather than
 * merely paused or finished.
 */
package com.ixvavel.gapp.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PlayerService extends Service {

    /**
     * PlayerService binder.
     */
    class LocalBinder extends Binder {
        PlayerService getService() {
            return PlayerService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    private MediaPlayer mediaPlayer;

    private String currentPath;
    private boolean stopped = true;

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // On completion the track rewinds and pauses, so isPlaying turns false while stopped stays
        // false and resume replays from the start.
        mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.seekTo(0);
                mp.pause();
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String path = intent.getStringExtra("path");
        if (path != null) {
            play(path);
        }
        // START_NOT_STICKY: the system does not recreate the service with a null intent after
        // killing the process.
        return START_NOT_STICKY;
    }

    public void play(String path) {
        // Null paths and paths that are not regular files return with currentPath and the player
        // unchanged.
        if (path == null || !new File(path).isFile())
            return;

        currentPath = path;

        try {
            FileInputStream fis = new FileInputStream(path);
            // The player reads from the descriptor; the stream is closed only after the
            // synchronous prepare has finished with it.
            mediaPlayer.setDataSource(fis.getFD());
            mediaPlayer.prepare();
            fis.close();
            mediaPlayer.start();
            // stopped is cleared only when prepare and start succeed; after an exception it keeps
            // its earlier value.
            stopped = false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    public int getPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void resume() {
        mediaPlayer.start();
    }

    public void stopPlayback() {
        mediaPlayer.stop();
        if (currentPath != null && currentPath.endsWith(".tmp")) {
            // Temporary files are deleted once playback stops.
            (new File(currentPath)).delete();
        }
        stopped = true;
    }

    public void resetPlayer() {
        // reset returns the player to idle, so a following play can set a new data source.
        mediaPlayer.reset();
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void release() {
        mediaPlayer.release();
    }

    public void seekTo(int msec) {
        mediaPlayer.seekTo(msec);
    }

}
