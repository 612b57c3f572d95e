package melnevex.libv3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import melnevex.lib.v3.audio.player.MusicService;

/**
 * Pauses the audio book when a call comes in or goes out.
 */
public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean outgoing = "android.intent.action.NEW_OUTGOING_CALL".equals(intent.getAction());
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        boolean incoming = TelephonyManager.EXTRA_STATE_RINGING.equals(state)
                || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state);
        MusicService service = MusicService.getInstance();
        if ((outgoing || incoming) && service != null && service.isPlaying()) {
            service.pauseMusic();
        }
    }
}
