/*
 * Stand-in for the Play Games client API (Play services is a host program, not rebuilt): only the
 * members that com.google.android.gms.games.internal.impl and its example call, under the names
 * that code uses.
 */
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Bundle;

/** The matches that a load returned, by kind. */
public final class LoadMatchesResponse {

	private final Bundle matches;

	public LoadMatchesResponse(Bundle matches) {
		this.matches = matches;
	}
}
