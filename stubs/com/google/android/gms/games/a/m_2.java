/*
 * Stand-in for the Play Games client API (Play services is a host program, not rebuilt): only the
 * members that com.google.android.gms.games.internal.impl and its example call, under the names
 * that code uses.
 */
package com.google.android.gms.games.a;

import android.content.Intent;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public interface m_2 {

	Intent a(com.google.android.gms.common.api.GamesApiClient apiClient);

	Intent a(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.a.m_2.a_2> a(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, boolean reset);

	Intent a(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, int tabType);

	Intent a(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, int tabType, int collection);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.a.m_2.c_2> a(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, int timeSpan, int collection, int maxResults);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.a.m_2.c_2> a(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, int timeSpan, int collection, int maxResults, boolean reset);

	void a(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, long score);

	void a(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, long score, String scoreTag);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.a.m_2.a_2> a(com.google.android.gms.common.api.GamesApiClient apiClient, boolean reset);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.a.m_2.c_2> a(com.google.android.gms.common.api.GamesApiClient apiClient, com.google.android.gms.games.a.f_2 scope, int maxResults, int i);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.a.m_2.b_2> b(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, int timeSpan, int collection);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.a.m_2.c_2> b(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, int timeSpan, int collection, int maxResults);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.a.m_2.c_2> b(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, int timeSpan, int collection, int maxResults, boolean reset);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.a.m_2.d_2> b(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, long score);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.a.m_2.d_2> b(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, long score, String scoreTag);


	/** A result of this API; a() is its status. */
	interface a_2 extends Result {
		Status a();
		void b();
		com.google.android.gms.games.a.b_2 c();

		@Override
		default Status getStatus() {
			return a();
		}
	}

	/** A result of this API; a() is its status. */
	interface b_2 extends Result {
		Status a();
		com.google.android.gms.games.a.e_2 c();

		@Override
		default Status getStatus() {
			return a();
		}
	}

	/** A result of this API; a() is its status. */
	interface c_2 extends Result {
		Status a();
		void b();
		com.google.android.gms.games.a.a_2 c();
		com.google.android.gms.games.a.f_2 d();

		@Override
		default Status getStatus() {
			return a();
		}
	}

	/** A result of this API; a() is its status. */
	interface d_2 extends Result {
		Status a();
		void b();
		com.google.android.gms.games.a.n_2 c();

		@Override
		default Status getStatus() {
			return a();
		}
	}
}

