/*
 * Playback contract implemented on top of MediaPlayer, adding stream data feeding, a
 * processed-data count, listener registration and per-audio preparation with a Context.
 */
package melnevex.lib.v3.audio.player;

import android.content.Context;

import melnevex.lib.v3.audio.player.model.ObStreamAudio;

public interface ObPlayerControl {
    void start();
    void pause(); 
    int getCurrentPosition();
    int getDuration(); 
    boolean isPlaying();
    void seekTo(int i);
    void updateData(byte[] data);
    void stop();
    void clear();
    void release();
    boolean isPrepared();
    long getDecryptedDataCount();
    void setObPlayerControlListener(ObPlayerControlListener controlListener);
    void prepare(Context context, ObStreamAudio audio);
    String getPlayerName();
}
