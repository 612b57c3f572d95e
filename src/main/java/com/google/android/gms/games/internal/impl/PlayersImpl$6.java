/*
 * Player-load request that calls service.b with its collection and the fixed flags true and false;
 * it carries no reload flag of its own.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

class PlayersImpl$6 extends PlayersImpl.LoadPlayersImpl {
   int collection;

   protected PlayersImpl$6() {
      super(null);
   }

   @Override
   protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
      service.b(this, this.collection, true, false);
   }
}
