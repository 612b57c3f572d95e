package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

/* Synthetic class */
class LoadLeaderboardMetadataOfGameCall extends LeaderboardsImpl.a_2 {

	String val$a;
	/**
	 * Forwarded as the second string before the flag.
	 */
	String val$b;
	boolean val$c;


	@Override
	protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
		service.a(this, val$a, val$b, val$c);
	}

	protected LoadLeaderboardMetadataOfGameCall() {
		super(null);
	}

}
