/*
 * Runs a load-matches request by handing itself, the stored game id, sort order and turn-status
 * array to the games client's loadMatchesOfGame; a failure yields LoadMatchesImpl's status-only
 * result.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

class LoadMatchesOfGameCall extends TurnBasedMultiplayerImpl.LoadMatchesImpl
{
  String gameId;
  int invitationSortOrder;
  int[] matchTurnStatuses;

  @Override
  protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl gamesClient)
    throws RemoteException
  {
    gamesClient.loadMatchesOfGame(this, gameId, invitationSortOrder, matchTurnStatuses);
  }

  protected LoadMatchesOfGameCall()
  {
    super(null);
  }
}
