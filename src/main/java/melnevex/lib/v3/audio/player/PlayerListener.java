/*
 * Playback callbacks shaped like ObPlayerControlListener, with the error arguments named what and
 * extra.
 */
package melnevex.lib.v3.audio.player;

public interface PlayerListener {
	public void onStartTrack();
	public void onPauseTrack();
	public void onFinishTrack();
	public void onPreparedTrack();
	public void onError(int what, int extra, int lastDuration);
	void onStartPlayOffline();
}
