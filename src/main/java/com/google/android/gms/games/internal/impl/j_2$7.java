package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

/**
 * Next page via service.c, with the caller's forceReload.
 */
class j_2$7 extends j_2.a_2 {
   boolean forceReload;
   int collection;

   protected j_2$7() {
      super(null);
   }

   @Override
   protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
      service.c(this, this.collection, false, this.forceReload);
   }
}
