/*
 * Request built on VideosImpl.b_2 that hands only itself to the games client's d method; failures
 * yield a status-only Videos.c_2.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

class VideosImpl$2 extends VideosImpl.b_2
{
  @Override
  protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl gamesClient)
    throws RemoteException
  {
    gamesClient.d(this);
  }
}
