/*
 * Callbacks for preparation, start, pause, finish, errors and offline readiness.
 */
package melnevex.lib.v3.audio.player;

public interface ObPlayerControlListener {
    void onStartPlayOffline();
    void onPreparedTrack();
    void onStartTrack();
    void onPauseTrack();
    void onFinishTrack();
    void onError(int errorType, int errorIntent, int lastDuration);
}
