/*
 * Request built on PlayersImpl.c_2 whose only work, when run, is to call service.l with itself and
 * playerId.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

class PlayersImpl$16 extends PlayersImpl.c_2 {
   String playerId;

   @Override
   protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
      service.l(this, this.playerId);
   }
}
