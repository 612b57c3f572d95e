package melnevex.libv3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import melnevex.lib.v3.audio.player.MusicService;

/**
 * Pauses the audio book when the headset is unplugged, so it does not go on through the speaker.
 * The first broadcast after registering only reports the current state and is ignored.
 */
public class HeadSetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) || isInitialStickyBroadcast()) {
            return;
        }
        MusicService service = MusicService.getInstance();
        if (intent.getIntExtra("state", -1) == 0 && service != null && service.isPlaying()) {
            service.pauseMusic();
        }
    }
}
