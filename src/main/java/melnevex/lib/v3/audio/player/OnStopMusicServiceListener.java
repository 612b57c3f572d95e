/*
 * Callback that receives the MusicService instance when it stops.
 */
package melnevex.lib.v3.audio.player;

public interface OnStopMusicServiceListener {
	public void onStop(MusicService service);
}
