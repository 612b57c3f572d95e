/*
 * Stand-in for the Play Games client API (Play services is a host program, not rebuilt): only the
 * members that com.google.android.gms.games.internal.impl and its example call, under the names
 * that code uses.
 */
package com.google.android.gms.games;

import android.content.Intent;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Player;

public interface Players {

	String getCurrentPlayerId(com.google.android.gms.common.api.GamesApiClient apiClient);

	Intent getCompareProfileIntent(com.google.android.gms.common.api.GamesApiClient apiClient, Player player);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.Players.LoadPlayersResult> loadPlayer(com.google.android.gms.common.api.GamesApiClient apiClient, String playerId);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.Players.LoadPlayersResult> loadPlayer(com.google.android.gms.common.api.GamesApiClient apiClient, String playerId, boolean forceReload);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.Players.LoadPlayersResult> a(com.google.android.gms.common.api.GamesApiClient apiClient, boolean forceReload);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.Players.LoadPlayersResult> a(com.google.android.gms.common.api.GamesApiClient apiClient, int collection);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.Players.LoadPlayersResult> a(com.google.android.gms.common.api.GamesApiClient apiClient, int collection, boolean forceReload);

	Player getCurrentPlayer(com.google.android.gms.common.api.GamesApiClient apiClient);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.Players.LoadPlayersResult> b(com.google.android.gms.common.api.GamesApiClient apiClient, int collection);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.Players.LoadPlayersResult> b(com.google.android.gms.common.api.GamesApiClient apiClient, int collection, boolean forceReload);

	Intent getPlayerSearchIntent(com.google.android.gms.common.api.GamesApiClient apiClient);


	/** A result of this API. */
	interface LoadPlayersResult extends Result {
		Status getStatus();
		void release();
		com.google.android.gms.games.PlayerBuffer getPlayers();
	}

	/** A result of this API. */
	interface b_2 extends Result {
		Status getStatus();
	}

	/** A result of this API. */
	interface c_2 extends Result {
		Status getStatus();
	}

	/** A result of this API. */
	interface e_2 extends Result {
		Status getStatus();
	}
}

