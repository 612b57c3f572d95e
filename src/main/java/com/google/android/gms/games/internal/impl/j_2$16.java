package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

/**
 * Single request keyed by playerId; the result carries only a status.
 */
class j_2$16 extends j_2.c_2 {
   String playerId;

   @Override
   protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
      service.l(this, this.playerId);
   }
}
