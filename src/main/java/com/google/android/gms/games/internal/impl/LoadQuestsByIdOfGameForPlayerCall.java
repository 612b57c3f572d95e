/*
 * Quest-load request holding a game id, a player id, a reload flag and quest ids; when run, it
 * passes itself first and then those four fields, in declaration order, to
 * loadQuestsByIdOfGameForPlayer.
 */
package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

class LoadQuestsByIdOfGameForPlayerCall extends QuestsImpl.LoadQuestsImpl {
   String gameId;
   String playerId;
   boolean forceReload;
   String[] questIds;

   protected LoadQuestsByIdOfGameForPlayerCall() {
      super(null);
   }

   @Override
   protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
      service.loadQuestsByIdOfGameForPlayer(this, this.gameId, this.playerId, this.forceReload, this.questIds);
   }
}
