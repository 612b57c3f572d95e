/*
 * Callback contract for a music service: loading and chapter download progress, track readiness
 * and navigation, play, pause and seek events, errors, state changes, a Runnable handed over when
 * a revision update is needed, and closing of the notification player.
 */
package melnevex.lib.v3.audio.player;

import melnevex.lib.v3.audio.player.model.ObStreamAudio;

public interface MusicServiceListener {
    void onLoading();
    void onDownloadingChapter(ObStreamAudio obStreamAudio, int progress, int progressAll);
    void onChapterDownloaded();
    void onDownloadedAudioBook();
    void onTrackReady();
    void onNextTrack();
    void onPrevTrack();
    void onPlay();
    void onPause();
    void onSeek(long to, long total);
    void onLoaded();
    void onTrackChange(int prev, int next);
    void onReady();
    void onFinishTrack();
    void onError(int errorCode);
    void onStartCommand();
    void onStateChange(MusicService.State state);
    void onHaveToUpdateRevision(Runnable runnable);
    void onNotificationPlayerClose();
}
