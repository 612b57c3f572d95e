/*
 * Request on PlayersImpl.d_2 that calls service.c with itself, playerId and collection; a failure
 * yields d_2's result that overrides only getStatus.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

class PlayersImpl$17 extends PlayersImpl.d_2 {
   String playerId;
   int collection;

   @Override
   protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
      service.c(this, this.playerId, this.collection);
   }
}
