/*
 * Three no-argument callbacks: started, finished and added.
 */
package melnevex.lib.v3.audio.player;

public interface OnFadedListener {
	public void onStartListener();
	public void onFinishListener();
	void onAddedListener();
}
