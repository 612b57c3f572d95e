package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

/* Synthetic class */
class g_2$3 extends g_2.c_2 {

	String val$a;
	String val$b;
	int val$c;
	int val$d;
	int val$e;
	boolean val$f;


	/**
	 * Same arguments as g_2$2, but sent through service.b instead.
	 */
	@Override
	protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
		service.b(this, val$a, val$b, val$c, val$d, val$e, val$f);
	}

	protected g_2$3() {
		super(null);
	}

}
