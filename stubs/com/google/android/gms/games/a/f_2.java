/*
 * Stand-in for the Play Games client API (Play services is a host program, not rebuilt): only the
 * members that com.google.android.gms.games.internal.impl and its example call, under the names
 * that code uses.
 */
package com.google.android.gms.games.a;

import com.google.android.gms.common.data.DataHolder;

/** A page of leaderboard scores. */
public class f_2 {

	public f_2(DataHolder dataHolder) {
	}
}
