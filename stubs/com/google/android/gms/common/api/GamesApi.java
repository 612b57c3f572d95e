/*
 * Stand-in for the Play Games client API (Play services is a host program, not rebuilt): only the
 * members that com.google.android.gms.games.internal.impl and its example call, under the names
 * that code uses.
 */
package com.google.android.gms.common.api;

/**
 * The API registry; Client is a connected API client. It stands in for Api, a name that the real
 * class in play-services-basement holds on the same classpath.
 */
public final class GamesApi {

	private GamesApi() {
	}

	/** A connected client of one API, which calls are run against. */
	public interface Client {
	}
}
