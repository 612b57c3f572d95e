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
public final class c_2 {

	private c_2() {
	}

	/** The connected games service; fails when the client is not connected. */
	public static GamesClientImpl a(GamesApiClient client) {
		return a(client, true);
	}

	/** The games service, or null when it is not connected and not required. */
	public static GamesClientImpl a(GamesApiClient client, boolean required) {
		GamesClientImpl service = client.getGamesService();
		if (service == null && required) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		return service;
	}

	/**
	 * One call to the games service; it is its own pending result. a(GamesClientImpl) sends the request and
	 * b(Status) builds the result for a failure.
	 */
	public abstract static class a_2<R extends Result> extends GamesPendingResult<R> {

		protected a_2(GamesApiClient client) {
		}

		protected void a(com.google.android.gms.common.api.GamesApi.Client client) throws RemoteException {
			a((GamesClientImpl) client);
		}

		protected abstract void a(GamesClientImpl service) throws RemoteException;

		protected abstract Result b(Status status);

		public final void run(GamesClientImpl service) throws RemoteException {
			a((com.google.android.gms.common.api.GamesApi.Client) service);
		}

		@SuppressWarnings("unchecked")
		public final void fail(Status status) {
			setResult((R) b(status));
		}

		@SuppressWarnings("unchecked")
		public final void succeed(Result result) {
			setResult((R) result);
		}
	}
}
