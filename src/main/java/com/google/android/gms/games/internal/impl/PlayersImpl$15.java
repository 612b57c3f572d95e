/*
 * Same game-and-player request as PlayersImpl$14, but with the fixed trailing flags true and false
 * instead of false and forceReload, so it keeps no reload field.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

class PlayersImpl$15 extends PlayersImpl.LoadPlayersImpl {
   String gameId;
   String playerId;
   int collection;

   protected PlayersImpl$15() {
      super(null);
   }

   @Override
   protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
      service.b(this, this.gameId, this.playerId, this.collection, true, false);
   }
}
