package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

/**
 * Next page via service.d, with the caller's forceReload.
 */
class j_2$9 extends j_2.a_2 {
   boolean forceReload;
   int collection;

   protected j_2$9() {
      super(null);
   }

   @Override
   protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
      service.d(this, this.collection, false, this.forceReload);
   }
}
