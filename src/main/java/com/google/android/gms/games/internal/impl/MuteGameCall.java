/*
 * Sets the mute flag to true for the game id held in the field. As in the other call classes, the
 * generic doExecute casts the client and calls the typed form. A failure returns a result holding
 * only the status.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

/* Synthetic class */
class MuteGameCall extends com.google.android.gms.games.Games.BaseGamesApiMethodImpl {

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
		// Same call as UnmuteGameCall with the flag set to true.
		service.updateGameMuteStatus(this, gameId, true);
	}

	@Override
	public com.google.android.gms.common.api.Result createFailedResult(Status status) {
		return failedResult(status);
	}

	protected MuteGameCall() {
		super(null);
	}

}
