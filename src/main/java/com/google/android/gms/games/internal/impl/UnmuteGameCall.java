/*
 * Sets the mute flag to false for the game id held in the field. The generic doExecute casts the
 * client to GamesClientImpl and calls the typed form. A failure yields a result that carries only
 * the status.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

/* Synthetic class */
class UnmuteGameCall extends com.google.android.gms.games.Games.BaseGamesApiMethodImpl {

	String gameId;


	public com.google.android.gms.games.Notifications.GameMuteStatusChangeResult failedResult(final Status status) {
		return new com.google.android.gms.games.Notifications.GameMuteStatusChangeResult() {
			@Override
			public Status getStatus() {
				return status;
			}

		};
	}


	@Override
	protected void doExecute(com.google.android.gms.common.api.GamesApi.Client client) throws RemoteException {
		// Casting fails with ClassCastException for any client that is not a GamesClientImpl.
		doExecute((com.google.android.gms.games.internal.GamesClientImpl) client);
	}

	protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
		// Same call as MuteGameCall with the flag set to false.
		service.updateGameMuteStatus(this, gameId, false);
	}

	@Override
	public com.google.android.gms.common.api.Result createFailedResult(Status status) {
		return failedResult(status);
	}

	protected UnmuteGameCall() {
		super(null);
	}

}
