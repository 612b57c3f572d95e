/*
 * Stand-in for the Play Games client API (Play services is a host program, not rebuilt): only the
 * members that com.google.android.gms.games.internal.impl and its example call, under the names
 * that code uses.
 */
package com.google.android.gms.common.api;

/** The API registry; c_2 is a connected API client. */
public final class a_2 {

	private a_2() {
	}

	/** A connected client of one API, which calls are run against. */
	public interface c_2 {
	}
}
