package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

/**
 * Sends enabled via service.h; the result is the bare Status.
 */
class j_2$20 extends j_2.e_2 {
   boolean enabled;

   @Override
   protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
      service.h(this, this.enabled);
   }
}
