/*
 * Player-load request that calls service.a with the list name "nearby", its player id and
 * collection, and the fixed flags true and false.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

class PlayersImpl$2 extends PlayersImpl.LoadPlayersImpl {
   int collection;
   String playerId;

   protected PlayersImpl$2() {
      super(null);
   }

   @Override
   protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
      service.a(this, "nearby", this.playerId, this.collection, true, false);
   }
}
