/*
 * Implements the leaderboard API by turning most calls into request objects that are queued on the
 * API client. When a request runs, it passes its captured arguments to the games service, with
 * itself as the first argument. The four abstract request bases (metadata, score submission, score
 * loads, player score) differ in the typed result they build on failure, which wraps the given
 * status. The intent getters and the void submitScore skip the request path and call the service
 * directly. Shorter overloads fill in defaults and chain to the fullest overload: -1 for time span
 * and collection, false for forceReload, and a null score tag.
 */
package com.google.android.gms.games.internal.impl;

import android.content.Intent;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

/**
 * Holds no fields, so all per-call data lives in the anonymous request objects each method
 * creates. Instances therefore carry no state between calls.
 */
public final class LeaderboardsImpl implements com.google.android.gms.games.leaderboard.Leaderboards {

	/**
	 * Base for metadata requests. Subclasses supply doExecute; this class only decides what a
	 * failed request looks like. On failure, release() does nothing and getLeaderboards() returns
	 * an empty buffer.
	 */
	abstract static class LoadMetadataImpl extends com.google.android.gms.games.Games.BaseGamesApiMethodImpl {
		protected LoadMetadataImpl(com.google.android.gms.common.api.GamesApiClient client) {
			super(client);
		}

		/**
		 * The anonymous result captures the status parameter, so getStatus() returns the very
		 * object passed in.
		 */
		public com.google.android.gms.games.leaderboard.Leaderboards.LeaderboardMetadataResult failedResult(final Status status) {
			return new com.google.android.gms.games.leaderboard.Leaderboards.LeaderboardMetadataResult() {
				@Override
				public Status getStatus() {
					return status;
				}


				@Override
				public void release() {
				}


				@Override
				public com.google.android.gms.games.leaderboard.LeaderboardBuffer getLeaderboards() {
					// The failure result still returns a buffer built from DataHolder.empty(14), so
					// callers can iterate it without a null check.
					DataHolder dataHolder = DataHolder.empty(14);
					return new com.google.android.gms.games.leaderboard.LeaderboardBuffer(dataHolder);
				}

			};
		}

		/**
		 * This is the generic failure hook of the base request. It only narrows to the typed
		 * failedResult, so failure behaviour is changed in failedResult, not here.
		 */
		@Override
		public com.google.android.gms.common.api.Result createFailedResult(Status status) {
			return failedResult(status);
		}
	}


	/**
	 * Base for score submissions; on failure the result wraps the status and a buffer built from
	 * DataHolder.empty(14) instead of null.
	 */
	protected static abstract class SubmitScoreImpl extends com.google.android.gms.games.Games.BaseGamesApiMethodImpl {
		protected SubmitScoreImpl(com.google.android.gms.common.api.GamesApiClient client) {
			super(client);
		}

		public com.google.android.gms.games.leaderboard.Leaderboards.SubmitScoreResult failedResult(final Status status) {
			return new com.google.android.gms.games.leaderboard.Leaderboards.SubmitScoreResult() {
				@Override
				public Status getStatus() {
					return status;
				}


				@Override
				public void release() {
				}


				// As with the metadata buffer, a fresh ScoreSubmissionData over an empty holder is
				// made on each call.
				@Override
				public com.google.android.gms.games.leaderboard.ScoreSubmissionData getScoreData() {
					DataHolder dataHolder = DataHolder.empty(14);
					return new com.google.android.gms.games.leaderboard.ScoreSubmissionData(dataHolder);
				}

			};
		}

		/**
		 * Routes the generic failure hook to the typed SubmitScoreResult built above.
		 */
		@Override
		public com.google.android.gms.common.api.Result createFailedResult(Status status) {
			return failedResult(status);
		}
	}


	/**
	 * Base for score loads; on failure getLeaderboard() returns null, while getScores() still returns
	 * a buffer built from DataHolder.empty(14).
	 */
	abstract static class LoadScoresImpl extends com.google.android.gms.games.Games.BaseGamesApiMethodImpl {
		protected LoadScoresImpl(com.google.android.gms.common.api.GamesApiClient client) {
			super(client);
		}

		public com.google.android.gms.games.leaderboard.Leaderboards.LoadScoresResult failedResult(final Status status) {
			return new com.google.android.gms.games.leaderboard.Leaderboards.LoadScoresResult() {
				@Override
				public Status getStatus() {
					return status;
				}


				@Override
				public void release() {
				}


				@Override
				public com.google.android.gms.games.leaderboard.Leaderboard getLeaderboard() {
					// Unlike the buffer in getScores(), this part of a failed result is null, so callers
					// must check it.
					return null;
				}


				@Override
				public com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer getScores() {
					// Each getScores() call on a failed result builds its own empty buffer, so
					// callers can iterate the scores even though the leaderboard is null.
					DataHolder dataHolder = DataHolder.empty(14);
					return new com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer(dataHolder);
				}

			};
		}

		@Override
		public com.google.android.gms.common.api.Result createFailedResult(Status status) {
			return failedResult(status);
		}
	}


	/**
	 * Base for the player-score request; on failure getScore() returns null and no release()
	 * override is given here.
	 */
	private static abstract class LoadPlayerScoreImpl extends com.google.android.gms.games.Games.BaseGamesApiMethodImpl {
		/**
		 * The constructor is private, yet the anonymous subclass in
		 * loadCurrentPlayerLeaderboardScore can call it, because both sit inside the same
		 * top-level class.
		 */
		private LoadPlayerScoreImpl(com.google.android.gms.common.api.GamesApiClient client) {
			super(client);
		}

		public com.google.android.gms.games.leaderboard.Leaderboards.LoadPlayerScoreResult failedResult(final Status status) {
			return new com.google.android.gms.games.leaderboard.Leaderboards.LoadPlayerScoreResult() {
				@Override
				public Status getStatus() {
					return status;
				}


				@Override
				public com.google.android.gms.games.leaderboard.LeaderboardScore getScore() {
					return null;
				}

			};
		}

		/**
		 * Failure yields a LoadPlayerScoreResult whose getScore() is null, so callers of
		 * loadCurrentPlayerLeaderboardScore must null-check it.
		 */
		@Override
		public com.google.android.gms.common.api.Result createFailedResult(Status status) {
			return failedResult(status);
		}
	}


	@Override
	public Intent getAllLeaderboardsIntent(com.google.android.gms.common.api.GamesApiClient apiClient) {
		// Asks the resolved client for the intent right away and returns it; nothing is queued and
		// no pending result is involved.
		return com.google.android.gms.games.Games.getGamesClientImpl(apiClient).getAllLeaderboardsIntent();
	}

	@Override
	public Intent getLeaderboardIntent(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId) {
		// Passes -1 for both timeSpan and collection through the four-argument overload.
		return getLeaderboardIntent(apiClient, leaderboardId, -1);
	}

	@Override
	public Intent getLeaderboardIntent(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, int timeSpan) {
		// Chains to the four-argument form with collection -1 and the time span kept as given, so
		// (id, 2) becomes (id, 2, -1).
		return getLeaderboardIntent(apiClient, leaderboardId, timeSpan, -1);
	}

	@Override
	public Intent getLeaderboardIntent(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, int timeSpan, int collection) {
		// Only this overload reaches the service; the two shorter forms end here with their
		// defaults filled in.
		return com.google.android.gms.games.Games.getGamesClientImpl(apiClient).getLeaderboardIntent(leaderboardId, timeSpan, collection);
	}

	@Override
	public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.leaderboard.Leaderboards.LoadScoresResult> loadMoreScores(com.google.android.gms.common.api.GamesApiClient apiClient, final com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer buffer, final int maxResults, final int pageDirection) {
		// The buffer, maxResults and pageDirection are captured as finals and read only when the
		// queued request runs, not when this method returns.
		return apiClient.enqueue(new LeaderboardsImpl.LoadScoresImpl(apiClient) {
			@Override
			protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
				service.loadMoreScores(this, buffer, maxResults, pageDirection);
			}

		});
	}

	@Override
	public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.leaderboard.Leaderboards.LoadScoresResult> loadTopScores(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, int timeSpan, int collection, int maxResults) {
		// Delegates with forceReload set to false.
		return loadTopScores(apiClient, leaderboardId, timeSpan, collection, maxResults, false);
	}

	@Override
	public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.leaderboard.Leaderboards.LoadScoresResult> loadTopScores(com.google.android.gms.common.api.GamesApiClient apiClient, final String leaderboardId, final int timeSpan, final int collection, final int maxResults, final boolean forceReload) {
		// Each call builds a new request, so two calls with the same arguments give two
		// independent pending results.
		return apiClient.enqueue(new LeaderboardsImpl.LoadScoresImpl(apiClient) {
			@Override
			protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
				service.loadTopScores(this, leaderboardId, timeSpan, collection, maxResults, forceReload);
			}

		});
	}

	@Override
	public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.leaderboard.Leaderboards.LeaderboardMetadataResult> loadLeaderboardMetadata(com.google.android.gms.common.api.GamesApiClient apiClient, final String leaderboardId, final boolean forceReload) {
		return apiClient.enqueue(new LeaderboardsImpl.LoadMetadataImpl(apiClient) {
			@Override
			protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
				service.loadLeaderboardMetadata(this, leaderboardId, forceReload);
			}

		});
	}

	@Override
	public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.leaderboard.Leaderboards.LeaderboardMetadataResult> loadLeaderboardMetadata(com.google.android.gms.common.api.GamesApiClient apiClient, final boolean forceReload) {
		// Uses the same request type as the id form above, but calls the service overload that
		// takes no leaderboard id.
		return apiClient.enqueue(new LeaderboardsImpl.LoadMetadataImpl(apiClient) {
			@Override
			protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
				service.loadLeaderboardMetadata(this, forceReload);
			}

		});
	}

	@Override
	public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.leaderboard.Leaderboards.LoadScoresResult> loadPlayerCenteredScores(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, int timeSpan, int collection, int maxResults) {
		// Same defaulting as the loadTopScores() overload, but ends in
		// service.loadPlayerCenteredScores rather than service.loadTopScores.
		return loadPlayerCenteredScores(apiClient, leaderboardId, timeSpan, collection, maxResults, false);
	}

	@Override
	public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.leaderboard.Leaderboards.LoadScoresResult> loadPlayerCenteredScores(com.google.android.gms.common.api.GamesApiClient apiClient, final String leaderboardId, final int timeSpan, final int collection, final int maxResults, final boolean forceReload) {
		// Failures here produce the LoadScoresImpl result, with a null leaderboard and an empty
		// score buffer.
		return apiClient.enqueue(new LeaderboardsImpl.LoadScoresImpl(apiClient) {
			@Override
			protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
				service.loadPlayerCenteredScores(this, leaderboardId, timeSpan, collection, maxResults, forceReload);
			}

		});
	}

	@Override
	public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.leaderboard.Leaderboards.LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(com.google.android.gms.common.api.GamesApiClient apiClient, final String leaderboardId, final int timeSpan, final int collection) {
		return apiClient.enqueue(new LeaderboardsImpl.LoadPlayerScoreImpl(apiClient) {
			@Override
			protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
				// The second service argument is always null here; only the leaderboard id, time
				// span and collection come from the caller.
				service.loadCurrentPlayerLeaderboardScore(this, null, leaderboardId, timeSpan, collection);
			}

		});
	}

	@Override
	public void submitScore(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, long score) {
		// Chains to the four-argument form with a null tag, which gives the caller no result back.
		submitScore(apiClient, leaderboardId, score, null);
	}

	@Override
	public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.leaderboard.Leaderboards.SubmitScoreResult> submitScoreImmediate(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, long score) {
		// Chains with a null tag to the overload that returns a pending SubmitScoreResult.
		return submitScoreImmediate(apiClient, leaderboardId, score, null);
	}

	@Override
	public void submitScore(com.google.android.gms.common.api.GamesApiClient apiClient, String leaderboardId, long score, String scoreTag) {
		com.google.android.gms.games.internal.GamesClientImpl service = com.google.android.gms.games.Games.getGamesClientImpl(apiClient, false);
		// When the client lookup gives null, the score is dropped and the method simply returns,
		// with no exception and no report.
		if (service == null) {
			return;
		}

		try {
			// The callback slot is null and the method returns void, so the caller learns nothing
			// of whether the submission succeeded.
			service.submitScore(null, leaderboardId, score, scoreTag);
		} catch (RemoteException remoteException) {
			// The RemoteException is logged and swallowed, and the score is not retried.
			com.google.android.gms.games.internal.GamesLog.w("LeaderboardsImpl", "service died");
		}
	}

	@Override
	public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.leaderboard.Leaderboards.SubmitScoreResult> submitScoreImmediate(com.google.android.gms.common.api.GamesApiClient apiClient, final String leaderboardId, final long score, final String scoreTag) {
		// Unlike the other requests this uses apiClient.execute rather than apiClient.enqueue.
		return apiClient.execute(new LeaderboardsImpl.SubmitScoreImpl(apiClient) {
			@Override
			protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
				// Unlike the void form, this request is passed as the first argument, so the
				// pending SubmitScoreResult can be tied to it.
				service.submitScore(this, leaderboardId, score, scoreTag);
			}

		});
	}

}
