package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

/**
 * First page of "played_with" for playerId, no forced reload.
 */
class j_2$4 extends j_2.a_2 {
   String playerId;
   int collection;

   protected j_2$4() {
      super(null);
   }

   @Override
   protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
      service.a(this, "played_with", this.playerId, this.collection, true, false);
   }
}
