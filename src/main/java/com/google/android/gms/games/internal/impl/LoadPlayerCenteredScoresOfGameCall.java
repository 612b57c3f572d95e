/*
 * Loads scores for a given game, holding six arguments in fields and sending them unchanged to the
 * service. On failure, the LoadScoresImpl result applies, with a null leaderboard and an empty
 * score buffer.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

/* Synthetic class */
class LoadPlayerCenteredScoresOfGameCall extends LeaderboardsImpl.LoadScoresImpl {

	String gameId;
	String leaderboardId;
	int timeSpan;
	int collection;
	int maxResults;
	boolean forceReload;


	/**
	 * Same arguments as LoadTopScoresOfGameCall, but sent through
	 * service.loadPlayerCenteredScoresOfGame instead.
	 */
	@Override
	protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
		service.loadPlayerCenteredScoresOfGame(this, gameId, leaderboardId, timeSpan, collection, maxResults, forceReload);
	}

	protected LoadPlayerCenteredScoresOfGameCall() {
		super(null);
	}

}
