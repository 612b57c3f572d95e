/*
 * Implements RealTimeMultiplayer as a thin layer over the games client. Message sends and intent
 * builders call the client from Games.getGamesClientImpl and return its value unchanged. The room
 * methods instead look the client up with false, do nothing when it is null, and pass listeners as
 * holders obtained from apiClient.registerListener. registerListenerIfAny lets optional listeners
 * stay null instead of being registered.
 */
package com.google.android.gms.games.internal.impl;

import android.content.Intent;

import com.google.android.gms.games.multiplayer.realtime.Room;

import java.util.List;

public final class RealTimeMultiplayerImpl implements com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer {
   // Registers the listener with the client, or gives null when there is none.
   private static <L extends Object> com.google.android.gms.common.api.internal.ListenerHolder<L> registerListenerIfAny(com.google.android.gms.common.api.GamesApiClient apiClient, L listener) {
      return listener == null?null:apiClient.registerListener(listener);
   }

   @Override
   public int sendReliableMessage(com.google.android.gms.common.api.GamesApiClient apiClient, com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer.ReliableMessageSentCallback listener, byte[] message, String roomId, String recipientParticipantId) {
      // A null callback gives a null holder and registers nothing with apiClient; the client's int
      // result is returned unchanged.
      com.google.android.gms.common.api.internal.ListenerHolder<com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer.ReliableMessageSentCallback> listenerHolder = registerListenerIfAny(apiClient, listener);
      return com.google.android.gms.games.Games.getGamesClientImpl(apiClient).sendReliableMessage(listenerHolder, message, roomId, recipientParticipantId);
   }

   @Override
   public int sendUnreliableMessageToOthers(com.google.android.gms.common.api.GamesApiClient apiClient, byte[] message, String roomId) {
      // No recipient ids are passed in this variant, only the message and the room id.
      return com.google.android.gms.games.Games.getGamesClientImpl(apiClient).sendUnreliableMessageToOthers(message, roomId);
   }

   @Override
   public int sendUnreliableMessage(com.google.android.gms.common.api.GamesApiClient apiClient, byte[] message, String roomId, String recipientParticipantId) {
      // Wraps the single recipient in a one-element array to reuse the array-based client call; a
      // null id becomes an array holding null.
      return com.google.android.gms.games.Games.getGamesClientImpl(apiClient).sendUnreliableMessage(message, roomId, new String[]{recipientParticipantId});
   }

   @Override
   public int sendUnreliableMessage(com.google.android.gms.common.api.GamesApiClient apiClient, byte[] message, String roomId, List<String> recipientParticipantIds) {
      // Sizes the array to the list, so an empty list gives an empty array; a null list throws
      // NullPointerException here, before the client is reached.
      String[] recipientArray = recipientParticipantIds.toArray(new String[recipientParticipantIds.size()]);
      return com.google.android.gms.games.Games.getGamesClientImpl(apiClient).sendUnreliableMessage(message, roomId, recipientArray);
   }

   @Override
   public Intent getSelectOpponentsIntent(com.google.android.gms.common.api.GamesApiClient apiClient, int minPlayers, int maxPlayers) {
      // allowAutomatch defaults to true.
      return com.google.android.gms.games.Games.getGamesClientImpl(apiClient).getRealTimeSelectOpponentsIntent(minPlayers, maxPlayers, true);
   }

   /**
    * Same client call as the overload above, but the caller's allowAutomatch is passed instead of
    * true.
    */
   @Override
   public Intent getSelectOpponentsIntent(com.google.android.gms.common.api.GamesApiClient apiClient, int minPlayers, int maxPlayers, boolean allowAutomatch) {
      return com.google.android.gms.games.Games.getGamesClientImpl(apiClient).getRealTimeSelectOpponentsIntent(minPlayers, maxPlayers, allowAutomatch);
   }

   @Override
   public Intent getWaitingRoomIntent(com.google.android.gms.common.api.GamesApiClient apiClient, Room room, int minParticipantsToStart) {
      // minParticipantsToStart is passed through without any check in this method.
      return com.google.android.gms.games.Games.getGamesClientImpl(apiClient).getWaitingRoomIntent(room, minParticipantsToStart);
   }

   @Override
   public void a(com.google.android.gms.common.api.GamesApiClient apiClient, com.google.android.gms.games.multiplayer.realtime.RoomConfig config) {
      com.google.android.gms.games.internal.GamesClientImpl service = com.google.android.gms.games.Games.getGamesClientImpl(apiClient, false);
      // Arguments are evaluated left to right, so the room update listener is registered first,
      // then the message and status listeners, all before service.a runs; with no client, none is
      // registered.
      if(service != null) {
         // config.getRoomUpdateListener() is registered without a null check, unlike
         // config.getMessageReceivedListener() and config.getRoomStatusUpdateListener(), which
         // may be null.
         service.a(apiClient.registerListener(config.getRoomUpdateListener()), registerListenerIfAny(apiClient, config.getMessageReceivedListener()), registerListenerIfAny(apiClient, config.getRoomStatusUpdateListener()), config);
      }

   }

   @Override
   public void leave(com.google.android.gms.common.api.GamesApiClient apiClient, com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener listener, String roomId) {
      com.google.android.gms.games.internal.GamesClientImpl service = com.google.android.gms.games.Games.getGamesClientImpl(apiClient, false);
      if(service != null) {
         // The listener given to leave is registered and its holder sent with roomId; nothing is
         // registered when no client is returned.
         service.leaveRoom(apiClient.registerListener(listener), roomId);
      }

   }

   @Override
   public void a(com.google.android.gms.common.api.GamesApiClient apiClient, String roomId) {
      com.google.android.gms.games.internal.GamesClientImpl service = com.google.android.gms.games.Games.getGamesClientImpl(apiClient, false);
      if(service != null) {
         // Forwards roomId to service.c with a fixed 0 as the second argument.
         service.c(roomId, 0);
      }

   }

   @Override
   public void b(com.google.android.gms.common.api.GamesApiClient apiClient, com.google.android.gms.games.multiplayer.realtime.RoomConfig config) {
      com.google.android.gms.games.internal.GamesClientImpl service = com.google.android.gms.games.Games.getGamesClientImpl(apiClient, false);
      if(service != null) {
         // Builds the same three holders in the same order as a(apiClient, config), but passes
         // them to service.b.
         service.b(apiClient.registerListener(config.getRoomUpdateListener()), registerListenerIfAny(apiClient, config.getMessageReceivedListener()), registerListenerIfAny(apiClient, config.getRoomStatusUpdateListener()), config);
      }

   }

   @Override
   public void b(com.google.android.gms.common.api.GamesApiClient apiClient, String roomId) {
      com.google.android.gms.games.internal.GamesClientImpl service = com.google.android.gms.games.Games.getGamesClientImpl(apiClient, false);
      if(service != null) {
         // Same as a(apiClient, roomId), except that roomId and 0 go to service.b.
         service.b(roomId, 0);
      }

   }
}
