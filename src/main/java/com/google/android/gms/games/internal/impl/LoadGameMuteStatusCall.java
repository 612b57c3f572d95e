/*
 * Asks the games service for the mute status of the game id held in the field. The generic
 * doExecute casts the client to GamesClientImpl and hands off to the typed overload. A failure
 * yields a result that carries only its status.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

/* Synthetic class */
class LoadGameMuteStatusCall extends com.google.android.gms.games.Games.BaseGamesApiMethodImpl {

	String gameId;


	public com.google.android.gms.games.Notifications.GameMuteStatusLoadResult failedResult(final Status status) {
		return new com.google.android.gms.games.Notifications.GameMuteStatusLoadResult() {
			@Override
			public Status getStatus() {
				return status;
			}

		};
	}


	@Override
	protected void doExecute(com.google.android.gms.common.api.GamesApi.Client client) throws RemoteException {
		// The cast throws ClassCastException if the client is of any other type.
		doExecute((com.google.android.gms.games.internal.GamesClientImpl) client);
	}

	protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
		// Sends the stored string to service.loadGameMuteStatus with this request as callback.
		service.loadGameMuteStatus(this, gameId);
	}

	@Override
	public com.google.android.gms.common.api.Result createFailedResult(Status status) {
		return failedResult(status);
	}

	protected LoadGameMuteStatusCall() {
		super(null);
	}

}
