/*
 * Stand-in for the Play Games client API (Play services is a host program, not rebuilt): only the
 * members that com.google.android.gms.games.internal.impl and its example call, under the names
 * that code uses.
 */
package com.google.android.gms.common.api;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.internal.GamesClientImpl;

import android.os.RemoteException;

/**
 * The API client: runs each call against the games service it is connected to, on the caller's
 * thread. While disconnected, calls end with API_NOT_CONNECTED. It stands in for GoogleApiClient,
 * a name that the real class in play-services-basement holds on the same classpath.
 */
public class GamesApiClient {

	private final GamesClientImpl games;
	private volatile boolean connected;

	public GamesApiClient(GamesClientImpl games) {
		this.games = games;
	}

	public void connect() {
		connected = true;
	}

	public void disconnect() {
		connected = false;
	}

	/** The games service, or null while disconnected. */
	public GamesClientImpl getGamesService() {
		return connected ? games : null;
	}

	/** Enqueues a call; the stand-in runs it at once. */
	@SuppressWarnings("unchecked")
	public <R extends Result> GamesPendingResult<R> enqueue(Games.BaseGamesApiMethodImpl call) {
		run(call);
		return call;
	}

	/** Executes a call that changes state on the service. */
	@SuppressWarnings("unchecked")
	public <R extends Result> GamesPendingResult<R> execute(Games.BaseGamesApiMethodImpl call) {
		run(call);
		return call;
	}

	/** Registers a listener, handing back the holder that the service keeps. */
	public <L> ListenerHolder<L> registerListener(L listener) {
		return new ListenerHolder<L>();
	}

	private void run(Games.BaseGamesApiMethodImpl<?> call) {
		if (!connected) {
			call.fail(new Status(CommonStatusCodes.API_NOT_CONNECTED));
			return;
		}
		try {
			call.run(games);
		} catch (RemoteException e) {
			call.fail(new Status(CommonStatusCodes.INTERNAL_ERROR));
		}
	}
}
