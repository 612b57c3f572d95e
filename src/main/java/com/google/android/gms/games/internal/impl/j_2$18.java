package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

/**
 * Like j_2$17 but routed to service.d.
 */
class j_2$18 extends j_2.d_2 {
   String playerId;
   int collection;

   @Override
   protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
      service.d(this, this.playerId, this.collection);
   }
}
