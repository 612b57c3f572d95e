/*
 * Stand-in for the Play Games client API (Play services is a host program, not rebuilt): only the
 * members that com.google.android.gms.games.internal.impl and its example call, under the names
 * that code uses.
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GamesApiClient;
import com.google.android.gms.common.api.GamesPendingResult;
import com.google.android.gms.games.internal.GamesClientImpl;

/** Entry to the games service of a client. */
public final class Games {

	private Games() {
	}

	/** The connected games service; fails when the client is not connected. */
	public static GamesClientImpl getGamesClientImpl(GamesApiClient client) {
		return getGamesClientImpl(client, true);
	}

	/** The games service, or null when it is not connected and not required. */
	public static GamesClientImpl getGamesClientImpl(GamesApiClient client, boolean required) {
		GamesClientImpl service = client.getGamesService();
		if (service == null && required) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		return service;
	}

	/**
	 * One call to the games service; it is its own pending result. doExecute(GamesClientImpl) sends
	 * the request and createFailedResult(Status) builds the result for a failure.
	 */
	public abstract static class BaseGamesApiMethodImpl<R extends Result> extends GamesPendingResult<R> {

		protected BaseGamesApiMethodImpl(GamesApiClient client) {
		}

		protected void doExecute(com.google.android.gms.common.api.GamesApi.Client client) throws RemoteException {
			doExecute((GamesClientImpl) client);
		}

		protected abstract void doExecute(GamesClientImpl service) throws RemoteException;

		protected abstract Result createFailedResult(Status status);

		public final void run(GamesClientImpl service) throws RemoteException {
			doExecute((com.google.android.gms.common.api.GamesApi.Client) service);
		}

		@SuppressWarnings("unchecked")
		public final void fail(Status status) {
			setResult((R) createFailedResult(status));
		}

		@SuppressWarnings("unchecked")
		public final void succeed(Result result) {
			setResult((R) result);
		}
	}
}
