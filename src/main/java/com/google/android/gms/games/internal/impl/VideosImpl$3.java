/*
 * Request built on VideosImpl.a_2 that hands only itself to the games client's e method; failures
 * yield a status-only Videos.b_2.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

class VideosImpl$3 extends VideosImpl.a_2
{
  @Override
  protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl gamesClient)
    throws RemoteException
  {
    gamesClient.e(this);
  }
}
