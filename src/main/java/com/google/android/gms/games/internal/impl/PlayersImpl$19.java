/*
 * Request on PlayersImpl.b_2 that passes its enabled flag to service.g; a failure yields b_2's
 * result that overrides only getStatus.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

class PlayersImpl$19 extends PlayersImpl.b_2 {
   boolean enabled;

   @Override
   protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
      service.g(this, this.enabled);
   }
}
