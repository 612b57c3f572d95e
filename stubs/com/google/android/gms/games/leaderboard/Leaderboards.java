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

	Intent getAllLeaderboardsIntent(com.google.android.gms.common.api.GamesApiClient apiClient);

	Intent getLeaderboardIntent(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.leaderboard.Leaderboards.LeaderboardMetadataResult> loadLeaderboardMetadata(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, boolean forceReload);

	Intent getLeaderboardIntent(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, int timeSpan);

	Intent getLeaderboardIntent(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, int timeSpan, int collection);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.leaderboard.Leaderboards.LoadScoresResult> loadTopScores(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, int timeSpan, int collection, int maxResults);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.leaderboard.Leaderboards.LoadScoresResult> loadTopScores(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload);

	void submitScore(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, long score);

	void submitScore(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, long score, String scoreTag);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.leaderboard.Leaderboards.LeaderboardMetadataResult> loadLeaderboardMetadata(com.google.android.gms.common.api.GamesApiClient apiClient, boolean forceReload);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.leaderboard.Leaderboards.LoadScoresResult> loadMoreScores(com.google.android.gms.common.api.GamesApiClient apiClient, com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer buffer, int maxResults, int pageDirection);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.leaderboard.Leaderboards.LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, int timeSpan, int collection);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.leaderboard.Leaderboards.LoadScoresResult> loadPlayerCenteredScores(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, int timeSpan, int collection, int maxResults);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.leaderboard.Leaderboards.LoadScoresResult> loadPlayerCenteredScores(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.leaderboard.Leaderboards.SubmitScoreResult> submitScoreImmediate(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, long score);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.leaderboard.Leaderboards.SubmitScoreResult> submitScoreImmediate(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, long score, String scoreTag);


	/** A result of this API. */
	interface LeaderboardMetadataResult extends Result {
		Status getStatus();
		void release();
		com.google.android.gms.games.leaderboard.LeaderboardBuffer getLeaderboards();
	}

	/** A result of this API. */
	interface LoadPlayerScoreResult extends Result {
		Status getStatus();
		com.google.android.gms.games.leaderboard.LeaderboardScore getScore();
	}

	/** A result of this API. */
	interface LoadScoresResult extends Result {
		Status getStatus();
		void release();
		com.google.android.gms.games.leaderboard.Leaderboard getLeaderboard();
		com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer getScores();
	}

	/** A result of this API. */
	interface SubmitScoreResult extends Result {
		Status getStatus();
		void release();
		com.google.android.gms.games.leaderboard.ScoreSubmissionData getScoreData();
	}
}

