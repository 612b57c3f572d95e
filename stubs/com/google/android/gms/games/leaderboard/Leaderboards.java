/*
 * Stand-in for the Play Games client API (Play services is a host program, not rebuilt): only the
 * members that com.google.android.gms.games.internal.impl and its example call, under the names
 * that code uses.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public interface Leaderboards {

	Intent a(com.google.android.gms.common.api.GamesApiClient apiClient);

	Intent a(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.leaderboard.Leaderboards.LeaderboardMetadataResult> a(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, boolean reset);

	Intent a(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, int tabType);

	Intent a(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, int tabType, int collection);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.leaderboard.Leaderboards.LoadScoresResult> a(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, int timeSpan, int collection, int maxResults);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.leaderboard.Leaderboards.LoadScoresResult> a(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, int timeSpan, int collection, int maxResults, boolean reset);

	void a(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, long score);

	void a(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, long score, String scoreTag);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.leaderboard.Leaderboards.LeaderboardMetadataResult> a(com.google.android.gms.common.api.GamesApiClient apiClient, boolean reset);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.leaderboard.Leaderboards.LoadScoresResult> a(com.google.android.gms.common.api.GamesApiClient apiClient, com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer scope, int maxResults, int i);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.leaderboard.Leaderboards.LoadPlayerScoreResult> b(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, int timeSpan, int collection);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.leaderboard.Leaderboards.LoadScoresResult> b(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, int timeSpan, int collection, int maxResults);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.leaderboard.Leaderboards.LoadScoresResult> b(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, int timeSpan, int collection, int maxResults, boolean reset);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.leaderboard.Leaderboards.SubmitScoreResult> b(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, long score);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.leaderboard.Leaderboards.SubmitScoreResult> b(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, long score, String scoreTag);


	/** A result of this API; a() is its status. */
	interface LeaderboardMetadataResult extends Result {
		Status a();
		void b();
		com.google.android.gms.games.leaderboard.LeaderboardBuffer c();

		@Override
		default Status getStatus() {
			return a();
		}
	}

	/** A result of this API; a() is its status. */
	interface LoadPlayerScoreResult extends Result {
		Status a();
		com.google.android.gms.games.leaderboard.LeaderboardScore c();

		@Override
		default Status getStatus() {
			return a();
		}
	}

	/** A result of this API; a() is its status. */
	interface LoadScoresResult extends Result {
		Status a();
		void b();
		com.google.android.gms.games.leaderboard.Leaderboard c();
		com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer d();

		@Override
		default Status getStatus() {
			return a();
		}
	}

	/** A result of this API; a() is its status. */
	interface SubmitScoreResult extends Result {
		Status a();
		void b();
		com.google.android.gms.games.leaderboard.ScoreSubmissionData c();

		@Override
		default Status getStatus() {
			return a();
		}
	}
}

