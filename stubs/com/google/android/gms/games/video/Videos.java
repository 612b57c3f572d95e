/*
 * Stand-in for the Play Games client API (Play services is a host program, not rebuilt): only the
 * members that com.google.android.gms.games.internal.impl and its example call, under the names
 * that code uses.
 */
package com.google.android.gms.games.video;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public interface Videos {


	/** A result of this API. */
	interface a_2 extends Result {
		Status getStatus();
	}

	/** A result of this API. */
	interface b_2 extends Result {
		Status getStatus();
	}

	/** A result of this API. */
	interface c_2 extends Result {
		Status getStatus();
	}
}

