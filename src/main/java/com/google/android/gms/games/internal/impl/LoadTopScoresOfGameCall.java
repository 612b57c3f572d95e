package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

/* Synthetic class */
class LoadTopScoresOfGameCall extends LeaderboardsImpl.LoadScoresImpl {

	String gameId;
	String leaderboardId;
	int timeSpan;
	int collection;
	int maxResults;
	boolean forceReload;


	/**
	 * Forwards the two strings, three ints and flag in field order to service.loadTopScoresOfGame.
	 */
	@Override
	protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
		service.loadTopScoresOfGame(this, gameId, leaderboardId, timeSpan, collection, maxResults, forceReload);
	}

	protected LoadTopScoresOfGameCall() {
		super(null);
	}

}
