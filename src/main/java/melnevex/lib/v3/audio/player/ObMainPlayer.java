/*
 * Gives the app one shared playback facade that picks a single ObPlayerControl at construction and
 * forwards playback calls to it. On API level 16 (Jelly Bean) and above the ExoPlayer-based
 * singleton is used, below that ObNativePlayer. It also keeps the last audio item passed to
 * prepare so getAudio can return it.
 */
package melnevex.lib.v3.audio.player;

import android.content.Context;
import android.os.Build;

import melnevex.lib.v3.audio.player.model.ObStreamAudio;

public class ObMainPlayer {
    private static ObMainPlayer mInstance;

    private ObPlayerControl mObPlayerControl;
    private ObStreamAudio mCurrentObStreamAudio;

    private ObMainPlayer() {
        init();
    }

    private void init() {
        mObPlayerControl = selectPlayer();
    }

    public static ObMainPlayer getInstance() {
        if (mInstance == null) {
            mInstance = new ObMainPlayer();
        }
        return mInstance;
    }

    public void prepare(Context context, ObStreamAudio obStreamAudio, ObPlayerControlListener obPlayerControlListener) {
        mCurrentObStreamAudio = obStreamAudio;
        // The listener is set before prepare so callbacks raised during preparation reach it.
        mObPlayerControl.setObPlayerControlListener(obPlayerControlListener);
        mObPlayerControl.prepare(context, mCurrentObStreamAudio);
    }

    public String getPlayerName() {
        return mObPlayerControl.getPlayerName();
    }

    public void start() {
        mObPlayerControl.start();
    }

    public void seekTo(int duration) {
        mObPlayerControl.seekTo(duration);
    }

    public int getCurrentPosition() {
        return mObPlayerControl.getCurrentPosition();
    }

    public boolean isPrepare() {
        return mObPlayerControl.isPrepared();
    }

    public void stop() {
        mObPlayerControl.stop();
    }

    public void pause() {
        mObPlayerControl.pause();
    }

    public int getDuration() {
        return mObPlayerControl.getDuration();
    }

    public boolean isPlaying() {
        return mObPlayerControl.isPlaying();
    }

    /**
     * Reports the active player's decrypted or streamed byte count.
     */
    public long getStreamedSize() {
        return mObPlayerControl.getDecryptedDataCount();
    }

    // streaming mode
    public void updateData(byte[] data) {
        mObPlayerControl.updateData(data);
    }



    public void release() {
        mObPlayerControl.release();
    }

    public void clear() {
        mObPlayerControl.clear();
    }

    private ObPlayerControl selectPlayer() {
        // The choice is made once, when the singleton is first created, and is never revisited.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return ObExoPlayer.getInstance();
        } else {
            return ObNativePlayer.getInstance();
        }
    }

    public ObStreamAudio getAudio() {
        return mCurrentObStreamAudio;
    }
}
