/*
 * Video request holding two strings and a VideoConfiguration, which it passes with itself to the
 * games client's a method; its failure result is the Status itself.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.video.VideoConfiguration;

class VideosImpl$1 extends com.google.android.gms.games.Games.BaseGamesApiMethodImpl
{
  String val$a;
  String val$b;
  VideoConfiguration val$c;

  public Status failedResult(Status status)
  {
    return status;
  }

  /**
   * Receives the generic client type and casts it to GamesClientImpl before delegating; a client
   * of any other type makes the cast throw ClassCastException.
   */
  @Override
  protected void doExecute(com.google.android.gms.common.api.GamesApi.Client client)
    throws RemoteException
  {
    doExecute((com.google.android.gms.games.internal.GamesClientImpl)client);
  }

  protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl gamesClient)
    throws RemoteException
  {
    gamesClient.a(this, val$a, val$b, val$c);
  }

  @Override
  public com.google.android.gms.common.api.Result createFailedResult(Status status)
  {
    return failedResult(status);
  }

  protected VideosImpl$1()
  {
    super(null);
  }
}
