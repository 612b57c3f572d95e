/*
 * Forwards every observed content change to the given activity's onSettingChange, dispatched
 * through the Handler passed to the constructor.
 */
package melnevex.lib.v3.audio.player;

import android.app.Activity;
import android.database.ContentObserver;
import android.os.Handler;

public class SettingContentObserver extends ContentObserver {
	Activity mActivity;
	public SettingContentObserver(Handler handler, Activity activity) {
		super(handler);
		mActivity = activity;
	}

	@Override
	public boolean deliverSelfNotifications() {
		return super.deliverSelfNotifications();
	}

	@Override
	public void onChange(boolean selfChange) {
		// The activity must be a PlaybackActivity, because it is cast on every change.
		super.onChange(selfChange);
		((PlaybackActivity) mActivity).onSettingChange();
	}
}
