/*
 * Implements Players on top of the games client returned by Games.getGamesClientImpl. Getters for
 * the current player, its id and the search and compare-profile intents call that client and
 * return at once. Each load method instead wraps one service call in a LoadPlayersImpl request,
 * hands it to apiClient.enqueue and returns the resulting pending result. When the request runs,
 * its doExecute calls the service with the request itself as the first argument. The nested
 * abstract bases differ only in the failure result built from a Status: an empty player buffer, a
 * result overriding only getStatus for d_2, c_2 and b_2, or the Status itself for e_2.
 */
package com.google.android.gms.games.internal.impl;

import android.content.Intent;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerEntity;

public final class PlayersImpl implements com.google.android.gms.games.Players {
   @Override
   public Intent getCompareProfileIntent(com.google.android.gms.common.api.GamesApiClient apiClient, Player player) {
      // Builds a new PlayerEntity from the player and passes that to the client instead of the
      // Player object, then returns the client's intent unchanged.
      return com.google.android.gms.games.Games.getGamesClientImpl(apiClient).getCompareProfileIntent(new PlayerEntity(player));
   }

   /**
    * Loads players for a collection, sending the fixed trailing flags true and false to service.a;
    * the collection parameter is captured by the request and read when doExecute runs.
    */
   @Override
   public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.Players.LoadPlayersResult> a(com.google.android.gms.common.api.GamesApiClient apiClient, int collection) {
      // Queued through apiClient.enqueue, unlike the quest writes in QuestsImpl which use apiClient.execute.
      return apiClient.enqueue(new PlayersImpl.LoadPlayersImpl(apiClient) {
         @Override
         protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
            service.a(this, collection, true, false);
         }
      });
   }

   /**
    * Same call as the overload above, except that the last two arguments are false and the
    * caller's forceReload.
    */
   @Override
   public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.Players.LoadPlayersResult> a(com.google.android.gms.common.api.GamesApiClient apiClient, int collection, boolean forceReload) {
      return apiClient.enqueue(new PlayersImpl.LoadPlayersImpl(apiClient) {
         @Override
         protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
            service.a(this, collection, false, forceReload);
         }
      });
   }

   /**
    * Loads one player without forcing a reload, matching the three-argument loadPlayer called with
    * false.
    */
   @Override
   public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.Players.LoadPlayersResult> loadPlayer(com.google.android.gms.common.api.GamesApiClient apiClient, String playerId) {
      return apiClient.enqueue(new PlayersImpl.LoadPlayersImpl(apiClient) {
         @Override
         protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
            service.loadPlayer(this, playerId, false);
         }
      });
   }

   @Override
   public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.Players.LoadPlayersResult> loadPlayer(com.google.android.gms.common.api.GamesApiClient apiClient, String playerId, boolean forceReload) {
      return apiClient.enqueue(new PlayersImpl.LoadPlayersImpl(apiClient) {
         @Override
         protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
            service.loadPlayer(this, playerId, forceReload);
         }
      });
   }

   /**
    * Uses the two-argument service.a, so only the reload flag is sent: no collection, player id or
    * list name.
    */
   @Override
   public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.Players.LoadPlayersResult> a(com.google.android.gms.common.api.GamesApiClient apiClient, boolean forceReload) {
      return apiClient.enqueue(new PlayersImpl.LoadPlayersImpl(apiClient) {
         @Override
         protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
            service.a(this, forceReload);
         }
      });
   }

   /**
    * Returns the client's answer at once, with true as the argument; no request object or pending
    * result is created.
    */
   @Override
   public String getCurrentPlayerId(com.google.android.gms.common.api.GamesApiClient apiClient) {
      return com.google.android.gms.games.Games.getGamesClientImpl(apiClient).getCurrentPlayerId(true);
   }

   /**
    * Requests the "played_with" list by collection alone, without a player id, using the fixed
    * flags true and false; the next overload swaps them for false and forceReload.
    */
   @Override
   public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.Players.LoadPlayersResult> b(com.google.android.gms.common.api.GamesApiClient apiClient, int collection) {
      return apiClient.enqueue(new PlayersImpl.LoadPlayersImpl(apiClient) {
         @Override
         protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
            service.a(this, "played_with", collection, true, false);
         }
      });
   }

   @Override
   public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.Players.LoadPlayersResult> b(com.google.android.gms.common.api.GamesApiClient apiClient, int collection, boolean forceReload) {
      return apiClient.enqueue(new PlayersImpl.LoadPlayersImpl(apiClient) {
         @Override
         protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
            service.a(this, "played_with", collection, false, forceReload);
         }
      });
   }

   /**
    * Answered directly by the client, so unlike the load methods there is no failure result to
    * fall back on.
    */
   @Override
   public Player getCurrentPlayer(com.google.android.gms.common.api.GamesApiClient apiClient) {
      return com.google.android.gms.games.Games.getGamesClientImpl(apiClient).getCurrentPlayer();
   }

   @Override
   public Intent getPlayerSearchIntent(com.google.android.gms.common.api.GamesApiClient apiClient) {
      return com.google.android.gms.games.Games.getGamesClientImpl(apiClient).getPlayerSearchIntent();
   }

   /**
    * Base for requests whose failure is a Players.e_2 that only reports a status; PlayersImpl$17
    * and PlayersImpl$18 extend it.
    */
   abstract static class d_2 extends com.google.android.gms.games.Games.BaseGamesApiMethodImpl {
      /**
       * The returned object overrides only getStatus, which hands back the status given here.
       */
      public com.google.android.gms.games.Players.e_2 failedResult(Status status) {
         return new com.google.android.gms.games.Players.e_2() {
            @Override
            public Status getStatus() {
               return status;
            }
         };
      }

      /**
       * Delegates to failedResult, so the generic Result and the typed failure are the same
       * object.
       */
      @Override
      public com.google.android.gms.common.api.Result createFailedResult(Status status) {
         return this.failedResult(status);
      }

      /**
       * Takes no client and passes null to the base constructor, unlike LoadPlayersImpl, whose
       * constructor accepts one.
       */
      protected d_2() {
         super(null);
      }
   }

   /**
    * Same pattern as d_2, for the Players.c_2 result type.
    */
   abstract static class c_2 extends com.google.android.gms.games.Games.BaseGamesApiMethodImpl {
      public com.google.android.gms.games.Players.c_2 failedResult(Status status) {
         return new com.google.android.gms.games.Players.c_2() {
            @Override
            public Status getStatus() {
               return status;
            }
         };
      }

      @Override
      public com.google.android.gms.common.api.Result createFailedResult(Status status) {
         return this.failedResult(status);
      }

      /**
       * Passes null up as d_2 does, so PlayersImpl$16 carries no client.
       */
      protected c_2() {
         super(null);
      }
   }

   /**
    * Same pattern again, for Players.b_2; its methods are protected rather than public.
    */
   abstract static class b_2 extends com.google.android.gms.games.Games.BaseGamesApiMethodImpl {
      protected com.google.android.gms.games.Players.b_2 failedResult(Status status) {
         return new com.google.android.gms.games.Players.b_2() {
            @Override
            public Status getStatus() {
               return status;
            }
         };
      }

      @Override
      protected com.google.android.gms.common.api.Result createFailedResult(Status status) {
         return this.failedResult(status);
      }

      protected b_2() {
         super(null);
      }
   }

   /**
    * Base for the player-list loads: the requests built inside PlayersImpl and the standalone call
    * classes in this package extend it, and the standalone ones pass null to this constructor.
    */
   abstract static class LoadPlayersImpl extends com.google.android.gms.games.Games.BaseGamesApiMethodImpl {
      protected LoadPlayersImpl(com.google.android.gms.common.api.GamesApiClient apiClient) {
         super(apiClient);
      }

      /**
       * On failure the result keeps the status, release does nothing, and getPlayers builds a new
       * PlayerBuffer over DataHolder.empty(14) on every call, so callers get an empty buffer to
       * iterate rather than null.
       */
      public com.google.android.gms.games.Players.LoadPlayersResult failedResult(Status status) {
         return new com.google.android.gms.games.Players.LoadPlayersResult() {
            @Override
            public Status getStatus() {
               return status;
            }

            @Override
            public void release() {
            }

            @Override
            public com.google.android.gms.games.PlayerBuffer getPlayers() {
               return new com.google.android.gms.games.PlayerBuffer(DataHolder.empty(14));
            }
         };
      }

      @Override
      public com.google.android.gms.common.api.Result createFailedResult(Status status) {
         return this.failedResult(status);
      }
   }

   /**
    * Status is used directly as the Result here, so no wrapper type is built; PlayersImpl$20
    * extends this base.
    */
   abstract static class e_2 extends com.google.android.gms.games.Games.BaseGamesApiMethodImpl {
      // The failed result is the status itself.
      protected Status failedResult(Status status) {
         return status;
      }

      @Override
      protected com.google.android.gms.common.api.Result createFailedResult(Status status) {
         return this.failedResult(status);
      }

      protected e_2() {
         super(null);
      }
   }
}
