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

	Intent getWaitingRoomIntent(com.google.android.gms.common.api.GamesApiClient apiClient, Room room, int minParticipantsToStart);

	void a(com.google.android.gms.common.api.GamesApiClient apiClient, String roomId);

	int sendUnreliableMessage(com.google.android.gms.common.api.GamesApiClient apiClient, byte[] message, String roomId, List<String> recipientParticipantIds);

	int sendUnreliableMessage(com.google.android.gms.common.api.GamesApiClient apiClient, byte[] message, String roomId, String recipientParticipantId);

	int sendUnreliableMessageToOthers(com.google.android.gms.common.api.GamesApiClient apiClient, byte[] message, String roomId);

	int sendReliableMessage(com.google.android.gms.common.api.GamesApiClient apiClient, com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer.ReliableMessageSentCallback listener, byte[] message, String roomId, String recipientParticipantId);

	void a(com.google.android.gms.common.api.GamesApiClient apiClient, com.google.android.gms.games.multiplayer.realtime.RoomConfig config);

	void leave(com.google.android.gms.common.api.GamesApiClient apiClient, com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener listener, String roomId);

	Intent getSelectOpponentsIntent(com.google.android.gms.common.api.GamesApiClient apiClient, int minPlayers, int maxPlayers);

	Intent getSelectOpponentsIntent(com.google.android.gms.common.api.GamesApiClient apiClient, int minPlayers, int maxPlayers, boolean allowAutomatch);

	void b(com.google.android.gms.common.api.GamesApiClient apiClient, String roomId);

	void b(com.google.android.gms.common.api.GamesApiClient apiClient, com.google.android.gms.games.multiplayer.realtime.RoomConfig config);


	/** Told when a reliable message was sent. */
	interface ReliableMessageSentCallback {
	}
}

