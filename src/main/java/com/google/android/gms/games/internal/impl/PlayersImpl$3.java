/*
 * Player-load request for the "played_with" list of a player and collection; it passes false and
 * then its own forceReload as the last two arguments to service.a.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

class PlayersImpl$3 extends PlayersImpl.LoadPlayersImpl {
   boolean forceReload;
   String playerId;
   int collection;

   protected PlayersImpl$3() {
      super(null);
   }

   @Override
   protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
      service.a(this, "played_with", this.playerId, this.collection, false, this.forceReload);
   }
}
