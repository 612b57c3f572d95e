/*
 * Callbacks for pausing music, with a call-end flag, and for starting it.
 */
package melnevex.lib.v3.audio.player;

public interface OnPauseStartListener {
	public void onPauseMusic(boolean isCallEnd);
	public void onStartMusic();
}
