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


	/** A result of this API. */
	interface ContactSettingLoadResult extends Result {
		Status getStatus();
	}

	/** A result of this API. */
	interface GameMuteStatusChangeResult extends Result {
		Status getStatus();
	}

	/** A result of this API. */
	interface GameMuteStatusLoadResult extends Result {
		Status getStatus();
	}

	/** A result of this API. */
	interface InboxCountResult extends Result {
		Status getStatus();
	}
}

