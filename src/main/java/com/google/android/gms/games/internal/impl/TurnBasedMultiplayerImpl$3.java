/*
 * Match-initiating request that, when run, hands itself and its two stored strings to the games
 * client's c method; a failure yields InitiateMatchImpl's null-match result.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

class TurnBasedMultiplayerImpl$3 extends TurnBasedMultiplayerImpl.InitiateMatchImpl
{
  String val$a;
  String val$b;

  @Override
  protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl gamesClient)
    throws RemoteException
  {
    gamesClient.c(this, val$a, val$b);
  }

  protected TurnBasedMultiplayerImpl$3()
  {
    super(null);
  }
}
