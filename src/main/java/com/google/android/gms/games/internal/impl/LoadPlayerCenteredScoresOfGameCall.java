package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

/* Synthetic class */
class LoadPlayerCenteredScoresOfGameCall extends LeaderboardsImpl.c_2 {

	String val$a;
	String val$b;
	int val$c;
	int val$d;
	int val$e;
	boolean val$f;


	/**
	 * Same arguments as LoadTopScoresOfGameCall, but sent through service.b instead.
	 */
	@Override
	protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
		service.b(this, val$a, val$b, val$c, val$d, val$e, val$f);
	}

	protected LoadPlayerCenteredScoresOfGameCall() {
		super(null);
	}

}
