/*
 * Fixed-flag version of PlayersImpl$3: the same "played_with" call to service.a for a player and
 * collection, with the trailing flags true and false.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

class PlayersImpl$4 extends PlayersImpl.LoadPlayersImpl {
   String playerId;
   int collection;

   protected PlayersImpl$4() {
      super(null);
   }

   @Override
   protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
      service.a(this, "played_with", this.playerId, this.collection, true, false);
   }
}
