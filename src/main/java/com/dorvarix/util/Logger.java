package com.dorvarix.util;

import android.util.Log;

/**
 * The SDK's log: debug and info lines are written only after initialize(true), warnings and errors
 * always.
 */
public final class Logger {

	private static final String TAG = "S4M";
	private static volatile boolean debugEnabled = false;

	private Logger() {
	}

	public static void initialize(boolean debug) {
		debugEnabled = debug;
	}

	public static void debug(String message) {
		if (debugEnabled) {
			Log.d(TAG, String.valueOf(message));
		}
	}

	public static void info(String message) {
		if (debugEnabled) {
			Log.i(TAG, String.valueOf(message));
		}
	}

	public static void warn(String message) {
		Log.w(TAG, String.valueOf(message));
	}

	public static void error(String message) {
		Log.e(TAG, String.valueOf(message));
	}
}
