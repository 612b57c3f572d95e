/*
 * Player-load request for one player id and collection that calls service.b with the fixed flags
 * true and false; it is the counterpart of PlayersImpl$11.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

class PlayersImpl$13 extends PlayersImpl.LoadPlayersImpl {
   String playerId;
   int collection;

   protected PlayersImpl$13() {
      super(null);
   }

   @Override
   protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
      service.b(this, this.playerId, this.collection, true, false);
   }
}
