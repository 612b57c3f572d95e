/*
 * Implements Quests on top of the games client from Games.getGamesClientImpl. The intent getters
 * ask the client directly. Claim, accept and the two load methods each wrap one service call in a
 * request whose doExecute passes the request itself first, and they return the pending result the
 * client gives for it. Listener registration and the state-changed popup look the client up with
 * false and skip the call when null comes back. The three nested bases set the failure result for
 * each pending type: null quest and milestone fields, or an empty quest buffer.
 */
package com.google.android.gms.games.internal.impl;

import android.content.Intent;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.quest.Milestone;
import com.google.android.gms.games.quest.Quest;

/**
 * Quest calls. Reads go through apiClient.enqueue and writes through apiClient.execute; the fire-and-forget
 * methods do nothing while no connected service is returned.
 */
public final class QuestsImpl implements com.google.android.gms.games.quest.Quests {
   @Override
   public Intent getQuestIntent(com.google.android.gms.common.api.GamesApiClient apiClient, String questId) {
      // Returns the client's intent for one quest id at once; nothing is queued and no failure
      // result applies.
      return com.google.android.gms.games.Games.getGamesClientImpl(apiClient).getQuestIntent(questId);
   }

   @Override
   public Intent getQuestsIntent(com.google.android.gms.common.api.GamesApiClient apiClient, int[] questSelectors) {
      // The selector array is passed to the client unchanged.
      return com.google.android.gms.games.Games.getGamesClientImpl(apiClient).getQuestsIntent(questSelectors);
   }

   /**
    * questId and milestoneId are captured by the request and sent only when doExecute runs; a
    * failed claim yields ClaimMilestoneImpl's result with a null quest and a null milestone.
    */
   @Override
   public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.quest.Quests.ClaimMilestoneResult> claim(com.google.android.gms.common.api.GamesApiClient apiClient, String questId, String milestoneId) {
      // Queued with apiClient.execute, the path used for the two writes in this class.
      return apiClient.execute(new QuestsImpl.ClaimMilestoneImpl(apiClient) {
         @Override
         protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
            service.claimMilestone(this, questId, milestoneId);
         }
      });
   }

   /**
    * A call with no ids makes questIds an empty array, which is passed on as is; a failure gives
    * LoadQuestsImpl's empty buffer.
    */
   @Override
   public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.quest.Quests.LoadQuestsResult> loadByIds(com.google.android.gms.common.api.GamesApiClient apiClient, boolean forceReload, String... questIds) {
      return apiClient.enqueue(new QuestsImpl.LoadQuestsImpl(apiClient) {
         @Override
         protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
            service.loadQuestsByIds(this, forceReload, questIds);
         }
      });
   }

   /**
    * Selectors, sort order and reload flag reach service.loadQuests in the same order as this
    * method's parameters.
    */
   @Override
   public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.quest.Quests.LoadQuestsResult> load(com.google.android.gms.common.api.GamesApiClient apiClient, int[] questSelectors, int sortOrder, boolean forceReload) {
      return apiClient.enqueue(new QuestsImpl.LoadQuestsImpl(apiClient) {
         @Override
         protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
            service.loadQuests(this, questSelectors, sortOrder, forceReload);
         }
      });
   }

   @Override
   public void unregisterQuestUpdateListener(com.google.android.gms.common.api.GamesApiClient apiClient) {
      // With false as the second argument the lookup can give null; the method then skips the call
      // and returns without error.
      com.google.android.gms.games.internal.GamesClientImpl service = com.google.android.gms.games.Games.getGamesClientImpl(apiClient, false);
      if(service != null) {
         service.unregisterQuestUpdateListener();
      }

   }

   @Override
   public void registerQuestUpdateListener(com.google.android.gms.common.api.GamesApiClient apiClient, com.google.android.gms.games.quest.QuestUpdateListener listener) {
      // The listener is wrapped by apiClient.registerListener and the holder, not the raw
      // listener, goes to the service; when no client is returned, the listener is never
      // registered.
      com.google.android.gms.games.internal.GamesClientImpl service = com.google.android.gms.games.Games.getGamesClientImpl(apiClient, false);
      if(service != null) {
         service.registerQuestUpdateListener(apiClient.registerListener(listener));
      }

   }

   /**
    * A failed accept yields AcceptQuestImpl's result, whose getQuest is null, so callers need to
    * check the status before using the quest.
    */
   @Override
   public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.quest.Quests.AcceptQuestResult> accept(com.google.android.gms.common.api.GamesApiClient apiClient, String questId) {
      // Goes through apiClient.execute like the milestone call.
      return apiClient.execute(new QuestsImpl.AcceptQuestImpl(apiClient) {
         @Override
         protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
            service.acceptQuest(this, questId);
         }
      });
   }

   @Override
   public void showStateChangedPopup(com.google.android.gms.common.api.GamesApiClient apiClient, String questId) {
      // Same lookup as the listener methods; without a client the popup request for questId is
      // dropped.
      com.google.android.gms.games.internal.GamesClientImpl service = com.google.android.gms.games.Games.getGamesClientImpl(apiClient, false);
      if(service != null) {
         service.showQuestStateChangedPopup(questId);
      }

   }

   /**
    * Its private constructor is still reachable from the request built in claim, because both
    * classes are nested in QuestsImpl.
    */
   private abstract static class ClaimMilestoneImpl extends com.google.android.gms.games.Games.BaseGamesApiMethodImpl {
      private ClaimMilestoneImpl(com.google.android.gms.common.api.GamesApiClient apiClient) {
         super(apiClient);
      }

      /**
       * Failure result: getStatus returns the given status while getMilestone and getQuest return
       * null.
       */
      public com.google.android.gms.games.quest.Quests.ClaimMilestoneResult failedResult(Status status) {
         return new com.google.android.gms.games.quest.Quests.ClaimMilestoneResult() {
            @Override
            public Status getStatus() {
               return status;
            }

            @Override
            public Milestone getMilestone() {
               return null;
            }

            @Override
            public Quest getQuest() {
               return null;
            }
         };
      }

      /**
       * Delegates to failedResult, so the generic and typed failures are one object.
       */
      @Override
      public com.google.android.gms.common.api.Result createFailedResult(Status status) {
         return this.failedResult(status);
      }
   }

   /**
    * Built like ClaimMilestoneImpl and used only by accept.
    */
   private abstract static class AcceptQuestImpl extends com.google.android.gms.games.Games.BaseGamesApiMethodImpl {
      private AcceptQuestImpl(com.google.android.gms.common.api.GamesApiClient apiClient) {
         super(apiClient);
      }

      /**
       * Failure result with the given status and a null quest.
       */
      public com.google.android.gms.games.quest.Quests.AcceptQuestResult failedResult(Status status) {
         return new com.google.android.gms.games.quest.Quests.AcceptQuestResult() {
            @Override
            public Status getStatus() {
               return status;
            }

            @Override
            public Quest getQuest() {
               return null;
            }
         };
      }

      @Override
      public com.google.android.gms.common.api.Result createFailedResult(Status status) {
         return this.failedResult(status);
      }
   }

   /**
    * Package-private with a protected constructor, so the quest call classes in this package can
    * extend it too; they pass null as the client.
    */
   abstract static class LoadQuestsImpl extends com.google.android.gms.games.Games.BaseGamesApiMethodImpl {
      protected LoadQuestsImpl(com.google.android.gms.common.api.GamesApiClient apiClient) {
         super(apiClient);
      }

      /**
       * release does nothing and every getQuests call builds a new empty QuestBuffer, so a failed
       * load still returns a buffer rather than null.
       */
      public com.google.android.gms.games.quest.Quests.LoadQuestsResult failedResult(Status status) {
         return new com.google.android.gms.games.quest.Quests.LoadQuestsResult() {
            @Override
            public Status getStatus() {
               return status;
            }

            @Override
            public void release() {
            }

            @Override
            public com.google.android.gms.games.quest.QuestBuffer getQuests() {
               // Empty buffer carrying the failure's status code.
               int statusCode = status.getStatusCode();
               return new com.google.android.gms.games.quest.QuestBuffer(DataHolder.empty(statusCode));
            }
         };
      }

      @Override
      public com.google.android.gms.common.api.Result createFailedResult(Status status) {
         return this.failedResult(status);
      }
   }
}
