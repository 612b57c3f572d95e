package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

/* Synthetic class */
class NotificationsImpl$1 extends com.google.android.gms.games.Games.BaseGamesApiMethodImpl {

	String val$a;


	/**
	 * A failed request produces a result that holds only the status.
	 */
	public com.google.android.gms.games.Notifications.GameMuteStatusChangeResult a(final Status status) {
		return new com.google.android.gms.games.Notifications.GameMuteStatusChangeResult() {
			@Override
			public Status a() {
				return status;
			}

		};
	}


	/**
	 * Casts the generic client to the games service; any other client type fails with
	 * ClassCastException.
	 */
	@Override
	protected void doExecute(com.google.android.gms.common.api.GamesApi.Client client) throws RemoteException {
		doExecute((com.google.android.gms.games.internal.GamesClientImpl) client);
	}

	protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
		// Same call as NotificationsImpl$2 with the flag set to true.
		service.d(this, val$a, true);
	}

	@Override
	public com.google.android.gms.common.api.Result createFailedResult(Status status) {
		return a(status);
	}

	protected NotificationsImpl$1() {
		super(null);
	}

}
