package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

/* Synthetic class */
class NotificationsImpl$4 extends NotificationsImpl.a_2 {

	boolean val$a;


	/**
	 * Forwards the stored flag to service.i with this request as callback.
	 */
	@Override
	protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
		service.i(this, val$a);
	}

}
