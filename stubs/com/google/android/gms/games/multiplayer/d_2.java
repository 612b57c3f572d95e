package com.google.android.gms.games.multiplayer;

/*
 * Stand-in for the Play Games client API (Play services is a host program, not rebuilt): only the
 * members that com.google.android.gms.games.internal.impl calls, under the names it uses.
 */
public interface d_2 {

}

