/*
 * Stand-in for the Play Games client API (Play services is a host program, not rebuilt): only the
 * members that com.google.android.gms.games.internal.impl and its example call, under the names
 * that code uses.
 */
package com.google.android.gms.games.multiplayer.realtime;

/** The settings of a real-time room and the listeners that it reports to. */
public final class d_2 {

	private final h_2 roomUpdateListener;
	private final Object messageReceivedListener;
	private final Object roomStatusUpdateListener;

	public d_2(h_2 roomUpdateListener, Object messageReceivedListener, Object roomStatusUpdateListener) {
		this.roomUpdateListener = roomUpdateListener;
		this.messageReceivedListener = messageReceivedListener;
		this.roomStatusUpdateListener = roomStatusUpdateListener;
	}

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
