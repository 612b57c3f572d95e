/*
 * Writes debug lines to Android's log under tag OBLog, only while developer is true.
 */
package melnevex.lib.v3.logging;

import android.util.Log;

public class Logger {

	public static final String TAG = "OBLog";

	public static boolean developer = false;

	public static void log(String log) {
		if (!developer)
			return;
		Log.d(TAG, log);
	}

}
