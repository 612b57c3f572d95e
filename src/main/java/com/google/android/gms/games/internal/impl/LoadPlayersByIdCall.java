/*
 * Player-load request that, when run, calls service.loadPlayers with itself first and then the ids
 * held in playerIds.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

class LoadPlayersByIdCall extends PlayersImpl.LoadPlayersImpl {
   String[] playerIds;

   protected LoadPlayersByIdCall() {
      super(null);
   }

   @Override
   protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
      service.loadPlayers(this, this.playerIds);
   }
}
