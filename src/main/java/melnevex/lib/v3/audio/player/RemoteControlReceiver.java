/*
 * Receives media button broadcasts. A released headset hook key becomes a MEDIA_BUTTON analytics
 * event plus a debug log entry, and all other keys and actions are ignored.
 */
package melnevex.lib.v3.audio.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import app.log.DebugLog;

import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.analytic.AnalyticEvents;

public class RemoteControlReceiver extends BroadcastReceiver {
	public static final int REQUEST_CODE =10237948;
	private final String TAG = DebugLog.classTag(RemoteControlReceiver.class);
	
	@Override
	public void onReceive(Context context, Intent intent) {
		 if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			 KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			 // Only ACTION_UP counts, so one press and release publishes a single event.
			 if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK && event.getAction() == KeyEvent.ACTION_UP) {
				 AnalyticEvents.getInstance().publish(new AnalyticsEvent(AnalyticsEvent.MEDIA_BUTTON, null));
				 DebugLog.info(TAG, event.toString());
			 }
		 } 
	}

}
