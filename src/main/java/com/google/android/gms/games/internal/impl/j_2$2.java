package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

/**
 * First page of the "nearby" collection for playerId, no forced reload.
 */
class j_2$2 extends j_2.a_2 {
   int collection;
   String playerId;

   protected j_2$2() {
      super(null);
   }

   @Override
   protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
      service.a(this, "nearby", this.playerId, this.collection, true, false);
   }
}
