/*
 * Player-load request for one player id and collection; when run it calls service.b with false and
 * then its forceReload field, in the slots where PlayersImpl$13 passes true and false.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

class PlayersImpl$11 extends PlayersImpl.LoadPlayersImpl {
   boolean forceReload;
   String playerId;
   int collection;

   protected PlayersImpl$11() {
      super(null);
   }

   @Override
   protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
      service.b(this, this.playerId, this.collection, false, this.forceReload);
   }
}
