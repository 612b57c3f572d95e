/*
 * Player-load request scoped to a game and a player; when run it calls the six-argument service.b
 * with game id, player id, collection, false and forceReload, in that order.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

class PlayersImpl$14 extends PlayersImpl.LoadPlayersImpl {
   String gameId;
   boolean forceReload;
   String playerId;
   int collection;

   protected PlayersImpl$14() {
      super(null);
   }

   @Override
   protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
      service.b(this, this.gameId, this.playerId, this.collection, false, this.forceReload);
   }
}
