/*
 * Requests metadata for one leaderboard of a given game, sending the three fields to the service
 * in field order; LoadMetadataImpl handles failures.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

/* Synthetic class */
class LoadLeaderboardMetadataOfGameCall extends LeaderboardsImpl.LoadMetadataImpl {

	String gameId;
	String leaderboardId;
	boolean forceReload;


	@Override
	protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
		service.loadLeaderboardMetadataOfGame(this, gameId, leaderboardId, forceReload);
	}

	protected LoadLeaderboardMetadataOfGameCall() {
		super(null);
	}

}
