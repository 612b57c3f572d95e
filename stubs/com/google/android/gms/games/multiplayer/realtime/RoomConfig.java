/*
 * Stand-in for the Play Games client API (Play services is a host program, not rebuilt): only the
 * members that com.google.android.gms.games.internal.impl and its example call, under the names
 * that code uses.
 */
package com.google.android.gms.games.multiplayer.realtime;

/** The settings of a real-time room and the listeners that it reports to. */
public final class RoomConfig {

	private RoomUpdateListener roomUpdateListener;
	private Object messageReceivedListener;
	private Object roomStatusUpdateListener;

	public RoomUpdateListener getRoomUpdateListener() {
		return roomUpdateListener;
	}

	public Object getMessageReceivedListener() {
		return messageReceivedListener;
	}

	public Object getRoomStatusUpdateListener() {
		return roomStatusUpdateListener;
	}
}
