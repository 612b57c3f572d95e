/*
 * Request on PlayersImpl.e_2 that passes its enabled flag to service.h; when it fails, the result
 * handed back is the Status itself.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

class PlayersImpl$20 extends PlayersImpl.e_2 {
   boolean enabled;

   @Override
   protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
      service.h(this, this.enabled);
   }
}
