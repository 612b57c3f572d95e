/*
 * Stand-in for the Play Games client API (Play services is a host program, not rebuilt): only the
 * members that com.google.android.gms.games.internal.impl and its example call, under the names
 * that code uses.
 */
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Bundle;

/** The matches that a load returned, by kind. */
public final class a_2 {

	private final Bundle matches;

	public a_2(Bundle matches) {
		this.matches = matches;
	}
}
