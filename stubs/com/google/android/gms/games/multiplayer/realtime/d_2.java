/*
 * Stand-in for the Play Games client API (Play services is a host program, not rebuilt): only the
 * members that com.google.android.gms.games.internal.impl and its example call, under the names
 * that code uses.
 */
package com.google.android.gms.games.multiplayer.realtime;

/** The settings of a real-time room and the listeners that it reports to. */
public final class d_2 {

	private h_2 roomUpdateListener;
	private Object messageReceivedListener;
	private Object roomStatusUpdateListener;

	public h_2 a() {
		return roomUpdateListener;
	}

	public Object c() {
		return messageReceivedListener;
	}

	public Object d() {
		return roomStatusUpdateListener;
	}
}
