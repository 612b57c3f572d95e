/*
 * Takes no arguments of its own and asks the service for inbox counts; its failure result comes
 * from InboxCountLoadImpl.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

/* Synthetic class */
class LoadInboxCountsCall extends NotificationsImpl.InboxCountLoadImpl {

	@Override
	protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
		service.loadInboxCounts(this);
	}

}
