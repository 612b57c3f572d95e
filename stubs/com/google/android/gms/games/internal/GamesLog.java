/*
 * Stand-in for the Play Games client API (Play services is a host program, not rebuilt): only the
 * members that com.google.android.gms.games.internal.impl and its example call, under the names
 * that code uses.
 */
package com.google.android.gms.games.internal;

import android.util.Log;

/** The games log. */
public final class GamesLog {

	private GamesLog() {
	}

	public static void w(String tag, String message) {
		Log.w(tag, message);
	}
}
