/*
 * Keeps one process-wide controller that drives playback in PlayerService and reports it to the
 * system media controls. The first getInstance call stores the context, registers
 * PlayerButtonReceiver for media buttons and, from API 14, a RemoteControlClient showing title,
 * album and play/pause state. The first play starts and binds the service, which begins playback
 * from the path extra; the service reference stays null until onServiceConnected, and later plays
 * call the bound service directly. Audio focus is requested when playback starts or resumes and
 * abandoned on stop, release and shutdown.
 */
package com.ixvavel.gapp.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Build;
import android.os.IBinder;

@SuppressLint("NewApi")
public class PlayerController implements ServiceConnection, AudioManager.OnAudioFocusChangeListener {

    /**
     * Created lazily by getInstance; later calls ignore their context argument.
     */
    private static PlayerController instance;

    public static PlayerController getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerController();
            instance.init(context);
        }
        return instance;
    }

    private RemoteControlClient remoteClient;
    private PlayerService service;
    private ComponentName receiverName;
    private AudioManager audioManager;
    private Context context;

    private void init(Context context) {
        this.context = context;
        receiverName = new ComponentName(context, PlayerButtonReceiver.class);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Media key broadcasts then reach PlayerButtonReceiver, which toggles this same
        // controller.
        audioManager.registerMediaButtonEventReceiver(receiverName);
        registerRemoteClient();
    }

    @TargetApi(14)
    private void registerRemoteClient() {
        // Below API 14 remoteClient stays null, so setPlaybackState and updateMetadata do nothing.
        if (Build.VERSION.SDK_INT < 14)
            return;
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setComponent(receiverName);
        // The broadcast targets receiverName, so the system play/pause control sends
        // ACTION_MEDIA_BUTTON to PlayerButtonReceiver.
        PendingIntent mediaPendingIntent =
                PendingIntent.getBroadcast(context, 0, intent, 0);
        remoteClient = new RemoteControlClient(mediaPendingIntent);
        remoteClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE);
        audioManager.registerRemoteControlClient(remoteClient);
    }

    @TargetApi(14)
    private void setPlaybackState(int state) {
        if (remoteClient == null)
            return;
        remoteClient.setPlaybackState(state);
    }

    @TargetApi(14)
    private void updateMetadata(String title, String author) {
        if (remoteClient == null)
            return;
        // The author goes under the album key; editMetadata(true) clears earlier metadata before
        // these two values are applied.
        remoteClient.editMetadata(true)
                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, author)
                .apply();
    }

    public void play(String path, String title, String author) {
        // While the first bind is pending service is still null, so the path travels in the start
        // intent and PlayerService.onStartCommand begins playback.
        if (service == null) {
            Intent intent = new Intent(context, PlayerService.class);
            intent.putExtra("path", path);
            context.startService(intent);
            context.bindService(new Intent(context, PlayerService.class),
                    this, Context.BIND_AUTO_CREATE);
        } else {
            service.play(path);
        }
        updateMetadata(title, author);
        setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    public void shutdown() {
        service.stopPlayback();
        service.release();
        // Unbinds before stopSelf; clearing service afterwards makes the next play start and bind
        // a fresh service.
        context.unbindService(this);
        service.stopSelf();
        service = null;
        audioManager.abandonAudioFocus(this);
    }

    public boolean isPlaying() {
        if (service == null)
            return false;
        return service.isPlaying();
    }

    /**
     * Returns 1 rather than 0 with no service; paired with getPosition returning 0, a position
     * ratio is then 0/1.
     */
    public int getDuration() {
        if (service == null)
            return 1;
        return service.getDuration();
    }

    public int getPosition() {
        if (service == null)
            return 0;
        return service.getPosition();
    }

    public void pause() {
        service.pause();
        setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
    }

    public void resume() {
        if (service == null)
            return;
        service.resume();
        setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    public void stop() {
        service.stopPlayback();
        audioManager.abandonAudioFocus(this);
    }

    public boolean isStopped() {
        return service.isStopped();
    }

    /**
     * Resets the player but keeps the binding, unlike shutdown, so service stays non-null.
     */
    public void release() {
        if (service != null)
            service.resetPlayer();
        audioManager.abandonAudioFocus(this);
    }

    public void seekTo(int msec) {
        service.seekTo(msec);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder ibinder) {
        // The cast holds because PlayerService returns its LocalBinder from onBind in this same
        // process.
        service = ((PlayerService.LocalBinder) ibinder).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onAudioFocusChange(int arg0) {
    }

}
