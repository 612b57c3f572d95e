/*
 * Player-load request that calls service.d with its collection, false and its forceReload flag;
 * PlayersImpl$10 makes the same call with true and false.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

class PlayersImpl$9 extends PlayersImpl.LoadPlayersImpl {
   boolean forceReload;
   int collection;

   protected PlayersImpl$9() {
      super(null);
   }

   @Override
   protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
      service.d(this, this.collection, false, this.forceReload);
   }
}
