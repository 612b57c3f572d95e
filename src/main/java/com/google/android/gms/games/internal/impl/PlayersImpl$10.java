/*
 * Player-load request that, when run, calls service.d with itself, its collection value and the
 * fixed flags true and false; collection is its only field.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

class PlayersImpl$10 extends PlayersImpl.LoadPlayersImpl {
   int collection;

   protected PlayersImpl$10() {
      super(null);
   }

   @Override
   protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
      service.d(this, this.collection, true, false);
   }
}
