/*
 * An empty final class that implements d_2 and declares no members of its own.
 */
package com.google.android.gms.games.internal.impl;

public final class h_2 implements com.google.android.gms.games.multiplayer.d_2 {}
