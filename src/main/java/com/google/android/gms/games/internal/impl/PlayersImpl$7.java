/*
 * Player-load request calling service.c with its collection, false and forceReload; PlayersImpl$8
 * makes the same call with the flags fixed to true and false.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

class PlayersImpl$7 extends PlayersImpl.LoadPlayersImpl {
   boolean forceReload;
   int collection;

   protected PlayersImpl$7() {
      super(null);
   }

   @Override
   protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
      service.c(this, this.collection, false, this.forceReload);
   }
}
