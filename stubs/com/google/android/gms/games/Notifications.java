/*
 * Stand-in for the Play Games client API (Play services is a host program, not rebuilt): only the
 * members that com.google.android.gms.games.internal.impl and its example call, under the names
 * that code uses.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public interface Notifications {

	void clearAll(com.google.android.gms.common.api.GamesApiClient apiClient);

	void clear(com.google.android.gms.common.api.GamesApiClient apiClient, int notificationTypes);


	/** A result of this API; a() is its status. */
	interface ContactSettingLoadResult extends Result {
		Status a();

		@Override
		default Status getStatus() {
			return a();
		}
	}

	/** A result of this API; a() is its status. */
	interface GameMuteStatusChangeResult extends Result {
		Status a();

		@Override
		default Status getStatus() {
			return a();
		}
	}

	/** A result of this API; a() is its status. */
	interface GameMuteStatusLoadResult extends Result {
		Status a();

		@Override
		default Status getStatus() {
			return a();
		}
	}

	/** A result of this API; a() is its status. */
	interface InboxCountResult extends Result {
		Status a();

		@Override
		default Status getStatus() {
			return a();
		}
	}
}

