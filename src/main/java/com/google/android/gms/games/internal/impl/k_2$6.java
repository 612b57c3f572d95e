package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

/**
 * Loads the listed quests for gameId and playerId.
 */
class k_2$6 extends k_2.c_2 {
   String gameId;
   String playerId;
   boolean forceReload;
   String[] questIds;

   protected k_2$6() {
      super(null);
   }

   @Override
   protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
      service.a(this, this.gameId, this.playerId, this.forceReload, this.questIds);
   }
}
