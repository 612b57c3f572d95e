/*
 * Keeps the current session ID and its start time in private SharedPreferences and decides whether
 * the session is still fresh. All writes go through one editor created in the constructor and are
 * committed straight away. A timestamp of -1 marks that there is no session. isSessionValid
 * compares the stored time with the clock, and syncSessionId puts in a new random ID without
 * changing the timestamp.
 */
package com.dorvarix.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorvarix.util.DeviceInfo;

/**
 * Turns off the lint warning about editors that are never committed; each method here that writes
 * ends with commit().
 */
@SuppressLint("CommitPrefEdits")
public class SessionStore {

	public static final String EMAIL_KEY = "emailUser";
	public static final String NAME_KEY = "NameUser";
	public static final String ID_KEY = "IdUser";
	public static final String IMAGE_KEY = "imageUser";
	public static final String ALERT_KEY = "alertUser";
	public static final String FB_ID_KEY = "fbIdUser";
	public static final String TWITTER_ID_KEY = "twitterIdUser";
	public static final String SESSION_ID_KEY = "session_id";
	public static final String SESSION_TIME_STAMP_KEY = "session_time_stamp";

	/**
	 * Five minutes: 5 × 60 × 1000 = 300,000 ms. It is used when a caller passes a timeout of zero
	 * or less.
	 */
	public static final int SESSION_TIMEOUT_MS = 5 * 60 * 1000; // milliseconds

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private final static String PREFERENCES_NAME = "S4M_User_Preferences";

	public SessionStore(Context context) {
		super();
		preferences = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public void saveSession(String session_id, String session_time_stamp,
			String email, String name, String id, String image, String alert) {

		editor.putString(SESSION_ID_KEY, session_id);
		// The timestamp is stored as a long, as getSessionTimeStamp reads it; an unparsable value
		// is stored as -1, the missing-session marker.
		long timeStamp;
		try {
			timeStamp = Long.parseLong(session_time_stamp);
		} catch (NumberFormatException e) {
			timeStamp = -1;
		}
		editor.putLong(SESSION_TIME_STAMP_KEY, timeStamp);

		editor.commit();
	}

	public void clearSession() {
		// Putting null for a string removes the key, so getSessionId then returns its null
		// default.
		editor.putString(SESSION_ID_KEY, null);
		editor.putLong(SESSION_TIME_STAMP_KEY, -1);

		editor.commit();
	}

	public String getSessionId() {
		return preferences.getString(SESSION_ID_KEY, null);
	}

	public long getSessionTimeStamp() {
		return preferences.getLong(SESSION_TIME_STAMP_KEY, -1);
	}

	public void setSessionTimeStamp(long time) {
		if (editor == null) {
			return;
		}
		editor.putLong(SESSION_TIME_STAMP_KEY, time);
		editor.commit();
	}

	public void setSessionId(String sessionId) {

		if (editor == null) {
			return;
		}

		editor.putString(SESSION_ID_KEY, sessionId);
		editor.commit();
	}

	public boolean isSessionValid(int timeoutMs) {
		final String sessionId = getSessionId();

		// Example: with timeoutMs 0, a session stamped at 1,000,000 ms and checked at 1,200,000 ms
		// gives 200,000 < 300,000, so it is valid.
		if (timeoutMs <= 0) {
			timeoutMs = SESSION_TIMEOUT_MS;
		}

		if (sessionId == null || sessionId.length() <= 0)
			return false;

		final long timeStamp = getSessionTimeStamp();
		if (timeStamp == -1)
			return false;

		final long currentTimestamp = System.currentTimeMillis();
		// The comparison is strict, so a session exactly timeoutMs old has already expired. If the
		// clock is set back before the timestamp, the age is negative and the session counts as
		// valid.
		if ((currentTimestamp - timeStamp) < timeoutMs) {
			return true;
		}
		return false;
	}

	public void syncSessionId() {
		// Only the ID changes; a caller that wants a fresh timeout window must also call
		// setSessionTimeStamp.
		String sessionId = DeviceInfo.createRandomHash();

		if (sessionId != null) {
			setSessionId(sessionId);
		}
	}
}
