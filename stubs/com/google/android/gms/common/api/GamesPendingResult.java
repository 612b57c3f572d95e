/*
 * Stand-in for the Play Games client API (Play services is a host program, not rebuilt): only the
 * members that com.google.android.gms.games.internal.impl and its example call, under the names
 * that code uses.
 */
package com.google.android.gms.common.api;

import com.google.android.gms.common.api.Result;

import java.util.concurrent.CountDownLatch;

/**
 * The result of a call, set once by the service and awaited by the caller. It stands in for
 * PendingResult, a name that the real class in play-services-basement holds on the same classpath.
 */
public class GamesPendingResult<R extends Result> {

	private final CountDownLatch done = new CountDownLatch(1);
	private volatile R result;

	public final void setResult(R value) {
		if (done.getCount() > 0) {
			result = value;
			done.countDown();
		}
	}

	/** Blocks until the result is set. */
	public final R await() throws InterruptedException {
		done.await();
		return result;
	}
}
