/*
 * Stand-in for the Play Games client API (Play services is a host program, not rebuilt): only the
 * members that com.google.android.gms.games.internal.impl and its example call, under the names
 * that code uses.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.data.DataHolder;

/** A list of players. */
public class PlayerBuffer {

	public PlayerBuffer(DataHolder dataHolder) {
	}
}
