package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

/* Synthetic class */
class LoadTopScoresOfGameCall extends LeaderboardsImpl.c_2 {

	String val$a;
	String val$b;
	int val$c;
	int val$d;
	int val$e;
	boolean val$f;


	/**
	 * Forwards the two strings, three ints and flag in field order to service.a.
	 */
	@Override
	protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
		service.a(this, val$a, val$b, val$c, val$d, val$e, val$f);
	}

	protected LoadTopScoresOfGameCall() {
		super(null);
	}

}
