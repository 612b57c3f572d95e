/*
 * Request built on VideosImpl.c_2 that hands only itself to the games client's f method; failures
 * yield a status-only Videos.a_2.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

class VideosImpl$4 extends VideosImpl.c_2
{
  @Override
  protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl gamesClient)
    throws RemoteException
  {
    gamesClient.f(this);
  }
}
