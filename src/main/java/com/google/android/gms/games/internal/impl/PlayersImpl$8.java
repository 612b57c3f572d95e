/*
 * Player-load request that calls service.c with its collection value followed by the fixed flags
 * true and false, and nothing else.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

class PlayersImpl$8 extends PlayersImpl.LoadPlayersImpl {
   int collection;

   protected PlayersImpl$8() {
      super(null);
   }

   @Override
   protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
      service.c(this, this.collection, true, false);
   }
}
