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

	Intent a(com.google.android.gms.common.api.GamesApiClient client);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.InitiateMatchResult> a(com.google.android.gms.common.api.GamesApiClient client, String id);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.LeaveMatchResult> a(com.google.android.gms.common.api.GamesApiClient client, String id, String otherId);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.UpdateMatchResult> a(com.google.android.gms.common.api.GamesApiClient client, String id, byte[] data, List<ParticipantResult> results);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.UpdateMatchResult> a(com.google.android.gms.common.api.GamesApiClient client, String id, byte[] data, ParticipantResult... results);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.UpdateMatchResult> a(com.google.android.gms.common.api.GamesApiClient client, String id, byte[] data, String otherId);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.UpdateMatchResult> a(com.google.android.gms.common.api.GamesApiClient client, String id, byte[] data, String otherId, List<ParticipantResult> results);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.UpdateMatchResult> a(com.google.android.gms.common.api.GamesApiClient client, String id, byte[] data, String otherId, ParticipantResult... results);

	void a(com.google.android.gms.common.api.GamesApiClient client, com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener listener);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.InitiateMatchResult> a(com.google.android.gms.common.api.GamesApiClient client, com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig config);

	Intent a(com.google.android.gms.common.api.GamesApiClient client, int first, int second);

	Intent a(com.google.android.gms.common.api.GamesApiClient client, int first, int second, boolean flag);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.LoadMatchesResult> a(com.google.android.gms.common.api.GamesApiClient client, int value, int[] values);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.LoadMatchesResult> a(com.google.android.gms.common.api.GamesApiClient client, int[] values);

	void b(com.google.android.gms.common.api.GamesApiClient client);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.InitiateMatchResult> b(com.google.android.gms.common.api.GamesApiClient client, String id);

	int c(com.google.android.gms.common.api.GamesApiClient client);

	void c(com.google.android.gms.common.api.GamesApiClient client, String id);

	void d(com.google.android.gms.common.api.GamesApiClient client, String id);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.UpdateMatchResult> e(com.google.android.gms.common.api.GamesApiClient client, String id);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.LeaveMatchResult> f(com.google.android.gms.common.api.GamesApiClient client, String id);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.CancelMatchResult> g(com.google.android.gms.common.api.GamesApiClient client, String id);

	void h(com.google.android.gms.common.api.GamesApiClient client, String id);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.LoadMatchResult> i(com.google.android.gms.common.api.GamesApiClient client, String id);


	/** A result of this API; a() is its status. */
	interface CancelMatchResult extends Result {
		Status a();
		String b();

		@Override
		default Status getStatus() {
			return a();
		}
	}

	/** A result of this API; a() is its status. */
	interface InitiateMatchResult extends Result {
		Status a();
		TurnBasedMatch c();

		@Override
		default Status getStatus() {
			return a();
		}
	}

	/** A result of this API; a() is its status. */
	interface LeaveMatchResult extends Result {
		Status a();
		TurnBasedMatch c();

		@Override
		default Status getStatus() {
			return a();
		}
	}

	/** A result of this API; a() is its status. */
	interface LoadMatchResult extends Result {
		Status a();
		TurnBasedMatch c();

		@Override
		default Status getStatus() {
			return a();
		}
	}

	/** A result of this API; a() is its status. */
	interface LoadMatchesResult extends Result {
		Status a();
		void b();
		com.google.android.gms.games.multiplayer.turnbased.LoadMatchesResponse c();

		@Override
		default Status getStatus() {
			return a();
		}
	}

	/** A result of this API; a() is its status. */
	interface UpdateMatchResult extends Result {
		Status a();
		TurnBasedMatch c();

		@Override
		default Status getStatus() {
			return a();
		}
	}
}

