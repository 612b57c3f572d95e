/*
 * Holds a player id and a collection value and forwards both after itself; because it extends d_2,
 * a failed run yields a result that only reports the status.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

/**
 * Like PlayersImpl$17 but routed to service.d.
 */
class PlayersImpl$18 extends PlayersImpl.d_2 {
   String playerId;
   int collection;

   @Override
   protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
      service.d(this, this.playerId, this.collection);
   }
}
