/*
 * Player-load request calling service.b with its collection, false and its forceReload flag;
 * PlayersImpl$6 is the variant with the fixed flags true and false.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

class PlayersImpl$5 extends PlayersImpl.LoadPlayersImpl {
   boolean forceReload;
   int collection;

   protected PlayersImpl$5() {
      super(null);
   }

   @Override
   protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
      service.b(this, this.collection, false, this.forceReload);
   }
}
