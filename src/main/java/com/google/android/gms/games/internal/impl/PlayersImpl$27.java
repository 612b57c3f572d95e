/*
 * Like PlayersImpl$2, it asks service.a for the "nearby" list of a player and collection, but with
 * both trailing flags false rather than true and false.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

class PlayersImpl$27 extends PlayersImpl.LoadPlayersImpl {
   String playerId;
   int collection;

   protected PlayersImpl$27() {
      super(null);
   }

   @Override
   protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
      service.a(this, "nearby", this.playerId, this.collection, false, false);
   }
}
