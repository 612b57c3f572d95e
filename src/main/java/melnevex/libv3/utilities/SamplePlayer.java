/*
 * Plays audio samples from a path or URL through one shared MediaPlayer and links that player to
 * MusicService. play resets the player, records the callback under a request id and starts
 * asynchronous preparation. Once prepared, the player is handed to MusicService, SleepIfAvailable
 * is called, the callback is told and playback starts. When playback completes, the player is
 * detached from the service, and PlayIfAvailable runs if the service reports it is playing. When
 * the service calls playSampleListener, stopIfPlaying ends the sample and notifies its callback.
 */
package melnevex.libv3.utilities;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import java.io.FileDescriptor;
import java.io.IOException;

import melnevex.lib.v3.audio.player.MusicService;

public class SamplePlayer {
    private static SamplePlayer instance;

    private MediaPlayer mediaPlayer;
    /**
     * -404 means no request is current; it is set again after completion or stopIfPlaying.
     */
    private int currentRequestId = -404;
    /**
     * Callbacks are keyed by request id. Only the current id's entry is removed on completion or
     * stop, so a sample replaced by a new play call keeps its entry.
     */
    private androidx.collection.ArrayMap<Integer,SampleCallback> callbacks = new androidx.collection.ArrayMap<>();
    private boolean skipNextPrepare = false; // set when an empty data source was given, so the next prepare call is skipped

    public static SamplePlayer getInstance() {
        if(instance == null) {
            instance = new SamplePlayer();
        }
        return instance;
    }

    private SamplePlayer() {

    }

    public interface SampleCallback {
        void onPrepared2();
        void onStarted();
        void onStopped();
    }

    public MediaPlayer getMediaPlayer() {
        if(mediaPlayer == null) {
            // Each setDataSource override handles a null or empty source by setting
            // skipNextPrepare and returning without touching the real player. The next prepare or
            // prepareAsync then only clears the flag instead of throwing on a player with no
            // source.
            mediaPlayer = new MediaPlayer() {
                @Override
                public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
                    if (uri == null) {
                        skipNextPrepare = true;
                        return;
                    } else {
                        skipNextPrepare = false;
                    }

                    super.setDataSource(context, uri);
                }

                @Override
                public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException {
                    if (fd == null) {
                        skipNextPrepare = true;
                        return;
                    } else {
                        skipNextPrepare = false;
                    }

                    super.setDataSource(fd);
                }

                @Override
                public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
                    // The path is logged to Crashlytics before it is checked, so empty paths also
                    // show up in crash reports.
                    Crashlytics.setString("Play Sample", "Path : " + path);
                    if (TextUtils.isEmpty(path)) {
                        skipNextPrepare = true;
                        return;
                    } else {
                        skipNextPrepare = false;
                    }

                    super.setDataSource(path);
                }

                @Override
                public void prepare() throws IOException, IllegalStateException {
                    if (skipNextPrepare) {
                        // Clearing the flag means only one prepare call is skipped.
                        skipNextPrepare = false; // Reset
                        return;
                    }

                    super.prepare();
                }

                @Override
                public void prepareAsync() throws IllegalStateException {
                    if (skipNextPrepare) {
                        skipNextPrepare = false; // Reset
                        return;
                    }

                    super.prepareAsync();
                }
            };
        }
        return mediaPlayer;
    }

    /**
     * stop followed by reset returns the player to idle for the next data source; the callbacks
     * and currentRequestId stay as they are.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    /** Makes the player ready for samples again (after release). */
    public void init() {
        getMediaPlayer();
    }

    public void release() {
        if (mediaPlayer != null) {
            // The field becomes null, so the next getMediaPlayer or init call builds a new player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void play(String url, int requestId, final SampleCallback callback) {
        // reset returns the player to idle from any state, which setDataSource requires.
        getMediaPlayer().reset();
        getMediaPlayer().setAudioStreamType(AudioManager.STREAM_MUSIC);
        getCallbacks().put(requestId, callback);
        startPlayback(url, callback);
        // The id is assigned after startPlayback returns; the listeners read currentRequestId only
        // when they fire.
        currentRequestId = requestId;
    }

    public int getCurrentRequestId() {
        return currentRequestId;
    }

    private void startPlayback(String url, final SampleCallback callback) {
        try {
            // With an empty url, onStarted still fires but preparation is skipped, so onPrepared
            // and onCompletion never run and the request stays current until the next play.
            getMediaPlayer().setDataSource(url);
            callback.onStarted();
            getMediaPlayer().prepareAsync();

            getMediaPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    if(MusicService.getInstance() != null) {
                        MusicService.getInstance().setSamplePlayer(mp, playSampleListener);
                    }

                    MusicService.SleepIfAvailable();

                    callback.onPrepared2();

                    // start runs last, after the service has the player and the callback has been
                    // told.
                    mp.start();
                }
            });
            getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Detaches the player from the service and drops the current callback;
                    // onStopped is called only while MusicService exists and reports that it is
                    // playing.
                    if(MusicService.getInstance() != null) {
                        MusicService.getInstance().setSamplePlayer(null, playSampleListener);
                    }
                    getCallbacks().remove(currentRequestId);
                    currentRequestId = -404;
                    if (MusicService.getInstance() != null && MusicService.getInstance().isPlaying()) {
                        MusicService.PlayIfAvailable();
                        callback.onStopped();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==== Callback from background service when audio wants to play ====

    public void stopIfPlaying() {
        // getMediaPlayer builds a new idle player when none exists, so after release this returns
        // without action.
        if (getMediaPlayer() != null && getMediaPlayer().isPlaying()) {
            getMediaPlayer().stop();
            getMediaPlayer().reset();
            // The callback is notified and removed only if one is registered under the current id.
            if (getCallbacks().isEmpty() == false && getCallbacks().get(currentRequestId) != null) {
                getCallbacks().get(currentRequestId).onStopped();
                getCallbacks().remove(currentRequestId);
            }
            currentRequestId = -404;
        }
    }

    /**
     * Passed to MusicService together with the prepared player; the service's playSample call
     * stops the sample.
     */
    private MusicService.OnPlaySampleAudio playSampleListener = new MusicService.OnPlaySampleAudio() {
        @Override
        public void playSample() {
            stopIfPlaying();
        }
    };

    /**
     * Rebuilds the map if it is ever null, so callers always get a usable map.
     */
    private androidx.collection.ArrayMap<Integer,SampleCallback> getCallbacks() {
        if(callbacks == null) {
            callbacks = new androidx.collection.ArrayMap<>();
        }
        return callbacks;
    }
}
