package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

/* Synthetic class */
class i_2$4 extends i_2.a_2 {

	boolean val$a;


	/**
	 * Forwards the stored flag to service.i with this request as callback.
	 */
	@Override
	protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
		service.i(this, val$a);
	}

}
