package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

/* Synthetic class */
class LoadAllLeaderboardMetadataOfGameCall extends LeaderboardsImpl.LoadMetadataImpl {

	String val$a;
	boolean val$b;


	/**
	 * Forwards the stored leaderboard id and flag to service.loadAllLeaderboardMetadataOfGame.
	 */
	@Override
	protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
		service.loadAllLeaderboardMetadataOfGame(this, val$a, val$b);
	}

	protected LoadAllLeaderboardMetadataOfGameCall() {
		super(null);
	}

}
