/*
 * Stand-in for the Play Games client API (Play services is a host program, not rebuilt): only the
 * members that com.google.android.gms.games.internal.impl and its example call, under the names
 * that code uses.
 */
package com.google.android.gms.games.multiplayer.turnbased;

import android.content.Intent;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import java.util.List;

public interface TurnBasedMultiplayer {

	Intent getInboxIntent(com.google.android.gms.common.api.GamesApiClient client);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.InitiateMatchResult> a(com.google.android.gms.common.api.GamesApiClient client, String id);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.LeaveMatchResult> leaveMatchDuringTurn(com.google.android.gms.common.api.GamesApiClient client, String id, String otherId);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.UpdateMatchResult> finishMatch(com.google.android.gms.common.api.GamesApiClient client, String id, byte[] data, List<ParticipantResult> results);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.UpdateMatchResult> finishMatch(com.google.android.gms.common.api.GamesApiClient client, String id, byte[] data, ParticipantResult... results);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.UpdateMatchResult> takeTurn(com.google.android.gms.common.api.GamesApiClient client, String id, byte[] data, String otherId);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.UpdateMatchResult> takeTurn(com.google.android.gms.common.api.GamesApiClient client, String id, byte[] data, String otherId, List<ParticipantResult> results);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.UpdateMatchResult> takeTurn(com.google.android.gms.common.api.GamesApiClient client, String id, byte[] data, String otherId, ParticipantResult... results);

	void registerMatchUpdateListener(com.google.android.gms.common.api.GamesApiClient client, com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener listener);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.InitiateMatchResult> createMatch(com.google.android.gms.common.api.GamesApiClient client, com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig config);

	Intent getSelectOpponentsIntent(com.google.android.gms.common.api.GamesApiClient client, int minPlayers, int maxPlayers);

	Intent getSelectOpponentsIntent(com.google.android.gms.common.api.GamesApiClient client, int minPlayers, int maxPlayers, boolean allowAutomatch);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.LoadMatchesResult> loadMatchesByStatus(com.google.android.gms.common.api.GamesApiClient client, int invitationSortOrder, int[] matchTurnStatuses);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.LoadMatchesResult> loadMatchesByStatus(com.google.android.gms.common.api.GamesApiClient client, int[] matchTurnStatuses);

	void unregisterMatchUpdateListener(com.google.android.gms.common.api.GamesApiClient client);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.InitiateMatchResult> b(com.google.android.gms.common.api.GamesApiClient client, String id);

	int getMaxMatchDataSize(com.google.android.gms.common.api.GamesApiClient client);

	void c(com.google.android.gms.common.api.GamesApiClient client, String id);

	void d(com.google.android.gms.common.api.GamesApiClient client, String id);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.UpdateMatchResult> finishMatch(com.google.android.gms.common.api.GamesApiClient client, String id);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.LeaveMatchResult> leaveMatch(com.google.android.gms.common.api.GamesApiClient client, String id);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.CancelMatchResult> cancelMatch(com.google.android.gms.common.api.GamesApiClient client, String id);

	void dismissMatch(com.google.android.gms.common.api.GamesApiClient client, String id);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.LoadMatchResult> loadMatch(com.google.android.gms.common.api.GamesApiClient client, String id);


	/** A result of this API. */
	interface CancelMatchResult extends Result {
		Status getStatus();
		String getMatchId();
	}

	/** A result of this API. */
	interface InitiateMatchResult extends Result {
		Status getStatus();
		TurnBasedMatch getMatch();
	}

	/** A result of this API. */
	interface LeaveMatchResult extends Result {
		Status getStatus();
		TurnBasedMatch getMatch();
	}

	/** A result of this API. */
	interface LoadMatchResult extends Result {
		Status getStatus();
		TurnBasedMatch getMatch();
	}

	/** A result of this API. */
	interface LoadMatchesResult extends Result {
		Status getStatus();
		void release();
		com.google.android.gms.games.multiplayer.turnbased.LoadMatchesResponse getMatches();
	}

	/** A result of this API. */
	interface UpdateMatchResult extends Result {
		Status getStatus();
		TurnBasedMatch getMatch();
	}
}

