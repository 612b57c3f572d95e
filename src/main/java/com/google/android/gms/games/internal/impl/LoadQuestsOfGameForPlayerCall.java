/*
 * Quest-load request for one game and player, filtered by type codes and a collection value; when
 * run, it passes itself and its fields to loadQuestsOfGameForPlayer with the reload flag last,
 * after types and collection, not in declaration order.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

class LoadQuestsOfGameForPlayerCall extends QuestsImpl.LoadQuestsImpl {
   String gameId;
   String playerId;
   boolean forceReload;
   int[] types;
   int collection;

   protected LoadQuestsOfGameForPlayerCall() {
      super(null);
   }

   @Override
   protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
      service.loadQuestsOfGameForPlayer(this, this.gameId, this.playerId, this.types, this.collection, this.forceReload);
   }
}
