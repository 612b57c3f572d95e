/*
 * Stand-in for the Play Games client API (Play services is a host program, not rebuilt): only the
 * members that com.google.android.gms.games.internal.impl and its example call, under the names
 * that code uses.
 */
package com.google.android.gms.common.api.internal;

/** Holds a listener that the client registered, for the service to call back. */
public final class ListenerHolder<L> {
}
