/*
 * Stand-in for the Play Games client API (Play services is a host program, not rebuilt): only the
 * members that com.google.android.gms.games.internal.impl and its example call, under the names
 * that code uses.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;
import com.google.android.gms.games.multiplayer.realtime.Room;
import java.util.List;

public interface RealTimeMultiplayer {

	Intent a(com.google.android.gms.common.api.GamesApiClient apiClient, Room room, int minParticipantsToStart);

	void a(com.google.android.gms.common.api.GamesApiClient apiClient, String roomId);

	int a(com.google.android.gms.common.api.GamesApiClient apiClient, byte[] message, String roomId, List<String> recipientParticipantIds);

	int a(com.google.android.gms.common.api.GamesApiClient apiClient, byte[] message, String roomId, String recipientParticipantId);

	int a(com.google.android.gms.common.api.GamesApiClient apiClient, byte[] message, String unreliableRoomId);

	int a(com.google.android.gms.common.api.GamesApiClient apiClient, com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer.ReliableMessageSentCallback listener, byte[] message, String roomId, String recipientParticipantId);

	void a(com.google.android.gms.common.api.GamesApiClient apiClient, com.google.android.gms.games.multiplayer.realtime.RoomConfig config);

	void a(com.google.android.gms.common.api.GamesApiClient apiClient, com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener listener, String roomId);

	Intent a(com.google.android.gms.common.api.GamesApiClient apiClient, int minOpponents, int maxOpponents);

	Intent a(com.google.android.gms.common.api.GamesApiClient apiClient, int minOpponents, int maxOpponents, boolean addAll);

	void b(com.google.android.gms.common.api.GamesApiClient apiClient, String roomId);

	void b(com.google.android.gms.common.api.GamesApiClient apiClient, com.google.android.gms.games.multiplayer.realtime.RoomConfig config);


	/** Told when a reliable message was sent. */
	interface ReliableMessageSentCallback {
	}
}

