/*
 * Stand-in for the Play Games client API (Play services is a host program, not rebuilt): only the
 * members that com.google.android.gms.games.internal.impl and its example call, under the names
 * that code uses.
 */
package com.google.android.gms.games.internal;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerEntity;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.video.VideoConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The games service of a connected client, for one local player. Leaderboards work for real in
 * memory (a higher score is better): scores are kept, ranked and read back. The other services
 * (quests, matches, rooms, requests, video) need the games host, so their calls end with
 * API_NOT_AVAILABLE and their screens are plain intents that no activity answers.
 */
public class GamesClientImpl implements com.google.android.gms.common.api.GamesApi.Client {

	public static final String UI_ACTION_PREFIX = "com.google.android.gms.games.ui.";
	private static final String LOCAL_PLAYER_ID = "local-player";
	private static final Player LOCAL_PLAYER = new Player() {
	};
	private static final int NO_ROOM = -1;
	private static final int MAX_MATCH_DATA_SIZE = 128 * 1024;
	private static final Status OK = new Status(CommonStatusCodes.SUCCESS);

	/** Best score and its tag per leaderboard id. */
	private final Map<String, Long> bestScores = new LinkedHashMap<String, Long>();
	private final Map<String, String> bestTags = new HashMap<String, String>();

	private static Intent ui(String screen) {
		return new Intent(UI_ACTION_PREFIX + screen);
	}

	private static void notAvailable(Games.BaseGamesApiMethodImpl<?> call) {
		if (call != null) {
			call.fail(new Status(CommonStatusCodes.API_NOT_AVAILABLE));
		}
	}

	private synchronized void keepScore(Games.BaseGamesApiMethodImpl<?> call, String leaderboardId, long score, String scoreTag) {
		Long best = bestScores.get(leaderboardId);
		final boolean newBest = best == null || score > best.longValue();
		if (newBest) {
			bestScores.put(leaderboardId, score);
			bestTags.put(leaderboardId, scoreTag);
		}
		if (call == null) {
			return;
		}
		Map<String, Object> row = new HashMap<String, Object>();
		row.put(ScoreSubmissionData.LEADERBOARD_ID, leaderboardId);
		row.put(ScoreSubmissionData.SCORE, Long.valueOf(score));
		row.put(ScoreSubmissionData.NEW_BEST, Boolean.valueOf(newBest));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		rows.add(row);
		final ScoreSubmissionData data = new ScoreSubmissionData(new DataHolder(CommonStatusCodes.SUCCESS, rows));
		call.succeed(new Leaderboards.SubmitScoreResult() {
			@Override
			public Status getStatus() {
				return OK;
			}

			@Override
			public void release() {
			}

			@Override
			public ScoreSubmissionData getScoreData() {
				return data;
			}
		});
	}

	/** The local player is the only one, so a kept score ranks first. */
	private synchronized void loadPlayerScore(Games.BaseGamesApiMethodImpl<?> call, String playerId, String leaderboardId, int timeSpan, int collection) {
		Long best = bestScores.get(leaderboardId);
		final com.google.android.gms.games.leaderboard.LeaderboardScore score = best == null ? null
				: new com.google.android.gms.games.leaderboard.LeaderboardScore(1, best.longValue(), bestTags.get(leaderboardId));
		call.succeed(new Leaderboards.LoadPlayerScoreResult() {
			@Override
			public Status getStatus() {
				return OK;
			}

			@Override
			public com.google.android.gms.games.leaderboard.LeaderboardScore getScore() {
				return score;
			}
		});
	}

	private synchronized void loadScores(Games.BaseGamesApiMethodImpl<?> call, String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Long best = bestScores.get(leaderboardId);
		if (best != null && maxResults > 0) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("rank", Long.valueOf(1));
			row.put("score", best);
			row.put("scoreTag", bestTags.get(leaderboardId));
			rows.add(row);
		}
		final com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer buffer = new com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer(new DataHolder(CommonStatusCodes.SUCCESS, rows));
		call.succeed(new Leaderboards.LoadScoresResult() {
			@Override
			public Status getStatus() {
				return OK;
			}

			@Override
			public void release() {
			}

			@Override
			public com.google.android.gms.games.leaderboard.Leaderboard getLeaderboard() {
				return null;
			}

			@Override
			public com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer getScores() {
				return buffer;
			}
		});
	}

	private void loadLeaderboard(Games.BaseGamesApiMethodImpl<?> call, String leaderboardId, boolean forceReload) {
		List<String> ids = new ArrayList<String>();
		synchronized (this) {
			if (bestScores.containsKey(leaderboardId)) {
				ids.add(leaderboardId);
			}
		}
		deliverLeaderboards(call, ids);
	}

	private void loadLeaderboards(Games.BaseGamesApiMethodImpl<?> call, boolean forceReload) {
		List<String> ids;
		synchronized (this) {
			ids = new ArrayList<String>(bestScores.keySet());
		}
		deliverLeaderboards(call, ids);
	}

	private static void deliverLeaderboards(Games.BaseGamesApiMethodImpl<?> call, List<String> ids) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String id : ids) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("leaderboardId", id);
			rows.add(row);
		}
		final com.google.android.gms.games.leaderboard.LeaderboardBuffer buffer = new com.google.android.gms.games.leaderboard.LeaderboardBuffer(new DataHolder(CommonStatusCodes.SUCCESS, rows));
		call.succeed(new Leaderboards.LeaderboardMetadataResult() {
			@Override
			public Status getStatus() {
				return OK;
			}

			@Override
			public void release() {
			}

			@Override
			public com.google.android.gms.games.leaderboard.LeaderboardBuffer getLeaderboards() {
				return buffer;
			}
		});
	}

	public Intent getPlayerSearchIntent() {
		return ui("PLAYER_SEARCH");
	}

	public int getMaxMatchDataSize() {
		return MAX_MATCH_DATA_SIZE;
	}

	public Intent getQuestsIntent(int[] arg0) {
		return ui("QUESTS");
	}

	public void dismissMatch(String arg0) {
		// nothing to do without the games host
	}

	public String getCurrentPlayerId(boolean arg0) {
		return LOCAL_PLAYER_ID;
	}

	public Intent getWaitingRoomIntent(Room arg0, int arg1) {
		return ui("REALTIME_WAITING_ROOM");
	}

	public void a(Games.BaseGamesApiMethodImpl<?> call, boolean arg1) throws RemoteException {
		notAvailable(call);
	}

	public Intent getCompareProfileIntent(PlayerEntity arg0) {
		return ui("PLAYER_PROFILE");
	}

	public void loadPlayers(Games.BaseGamesApiMethodImpl<?> call, String... arg1) throws RemoteException {
		notAvailable(call);
	}

	public int sendUnreliableMessageToOthers(byte[] arg0, String arg1) {
		return NO_ROOM;
	}

	public void leaveRoom(ListenerHolder<com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener> arg0, String arg1) {
		// nothing to do without the games host
	}

	public void loadMatchesByStatus(Games.BaseGamesApiMethodImpl<?> call, int arg1, int[] arg2) throws RemoteException {
		notAvailable(call);
	}

	public Intent getLeaderboardIntent(String arg0, int arg1, int arg2) {
		return ui("LEADERBOARD");
	}

	public Intent getTurnBasedSelectOpponentsIntent(int arg0, int arg1, boolean arg2) {
		return ui("TURN_BASED_SELECT_OPPONENTS");
	}

	public void loadMoreScores(Games.BaseGamesApiMethodImpl<?> call, com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer arg1, int arg2, int arg3) throws RemoteException {
		notAvailable(call);
	}

	public void leaveMatchDuringTurn(Games.BaseGamesApiMethodImpl<?> call, String arg1, String arg2) throws RemoteException {
		notAvailable(call);
	}

	public void loadPlayer(Games.BaseGamesApiMethodImpl<?> call, String arg1, boolean arg2) throws RemoteException {
		notAvailable(call);
	}

	public void updateContactSettings(Games.BaseGamesApiMethodImpl<?> call, boolean arg1, Bundle arg2) throws RemoteException {
		notAvailable(call);
	}

	public void loadMatchesOfGame(Games.BaseGamesApiMethodImpl<?> call, String arg1, int arg2, int[] arg3) throws RemoteException {
		notAvailable(call);
	}

	public void loadQuests(Games.BaseGamesApiMethodImpl<?> call, int[] arg1, int arg2, boolean arg3) throws RemoteException {
		notAvailable(call);
	}

	public int sendUnreliableMessage(byte[] arg0, String arg1, String... arg2) {
		return NO_ROOM;
	}

	public void submitScore(Games.BaseGamesApiMethodImpl<?> call, String leaderboardId, long score, String scoreTag) throws RemoteException {
		keepScore(call, leaderboardId, score, scoreTag);
	}

	public void a(Games.BaseGamesApiMethodImpl<?> call, int arg1, boolean arg2, boolean arg3) throws RemoteException {
		notAvailable(call);
	}

	public void loadCurrentPlayerLeaderboardScore(Games.BaseGamesApiMethodImpl<?> call, String playerId, String leaderboardId, int timeSpan, int collection) throws RemoteException {
		loadPlayerScore(call, playerId, leaderboardId, timeSpan, collection);
	}

	public void loadLeaderboardMetadataOfGame(Games.BaseGamesApiMethodImpl<?> call, String arg1, String arg2, boolean arg3) throws RemoteException {
		notAvailable(call);
	}

	public int sendReliableMessage(ListenerHolder<com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer.ReliableMessageSentCallback> arg0, byte[] arg1, String arg2, String arg3) {
		return NO_ROOM;
	}

	public void a(Games.BaseGamesApiMethodImpl<?> call, String arg1, int arg2, boolean arg3, boolean arg4) throws RemoteException {
		notAvailable(call);
	}

	public void loadTopScores(Games.BaseGamesApiMethodImpl<?> call, String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload) throws RemoteException {
		loadScores(call, leaderboardId, timeSpan, collection, maxResults, forceReload);
	}

	public void loadQuestsByIdOfGameForPlayer(Games.BaseGamesApiMethodImpl<?> call, String arg1, String arg2, boolean arg3, String... arg4) throws RemoteException {
		notAvailable(call);
	}

	public void loadQuestsOfGameForPlayer(Games.BaseGamesApiMethodImpl<?> call, String arg1, String arg2, int[] arg3, int arg4, boolean arg5) throws RemoteException {
		notAvailable(call);
	}

	public void a(Games.BaseGamesApiMethodImpl<?> call, String arg1, String arg2, VideoConfiguration arg3) throws RemoteException {
		notAvailable(call);
	}

	public void a(Games.BaseGamesApiMethodImpl<?> call, String arg1, String arg2, int arg3, boolean arg4, boolean arg5) throws RemoteException {
		notAvailable(call);
	}

	public void loadTopScoresOfGame(Games.BaseGamesApiMethodImpl<?> call, String arg1, String arg2, int arg3, int arg4, int arg5, boolean arg6) throws RemoteException {
		notAvailable(call);
	}

	public void finishMatch(Games.BaseGamesApiMethodImpl<?> call, String arg1, byte[] arg2, ParticipantResult... arg3) throws RemoteException {
		notAvailable(call);
	}

	public void takeTurn(Games.BaseGamesApiMethodImpl<?> call, String arg1, byte[] arg2, String arg3, ParticipantResult... arg4) throws RemoteException {
		notAvailable(call);
	}

	public void createMatch(Games.BaseGamesApiMethodImpl<?> call, com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig arg1) throws RemoteException {
		notAvailable(call);
	}

	public void a(ListenerHolder<com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener> arg0, ListenerHolder<Object> arg1, ListenerHolder<Object> arg2, com.google.android.gms.games.multiplayer.realtime.RoomConfig arg3) {
		// nothing to do without the games host
	}

	public Intent getQuestIntent(String arg0) {
		return ui("QUEST");
	}

	public void registerMatchUpdateListener(ListenerHolder<com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener> arg0) {
		// nothing to do without the games host
	}

	public void b(String arg0, int arg1) {
		// nothing to do without the games host
	}

	public void loadLeaderboardMetadata(Games.BaseGamesApiMethodImpl<?> call, boolean forceReload) throws RemoteException {
		loadLeaderboards(call, forceReload);
	}

	public Intent getRealTimeSelectOpponentsIntent(int arg0, int arg1, boolean arg2) {
		return ui("REALTIME_SELECT_OPPONENTS");
	}

	public void claimMilestone(Games.BaseGamesApiMethodImpl<?> call, String arg1, String arg2) throws RemoteException {
		notAvailable(call);
	}

	public void loadLeaderboardMetadata(Games.BaseGamesApiMethodImpl<?> call, String leaderboardId, boolean forceReload) throws RemoteException {
		loadLeaderboard(call, leaderboardId, forceReload);
	}

	public void loadQuestsByIds(Games.BaseGamesApiMethodImpl<?> call, boolean arg1, String... arg2) throws RemoteException {
		notAvailable(call);
	}

	public void b(Games.BaseGamesApiMethodImpl<?> call, int arg1, boolean arg2, boolean arg3) throws RemoteException {
		notAvailable(call);
	}

	public void b(Games.BaseGamesApiMethodImpl<?> call, String arg1, int arg2, boolean arg3, boolean arg4) throws RemoteException {
		notAvailable(call);
	}

	public void loadPlayerCenteredScores(Games.BaseGamesApiMethodImpl<?> call, String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload) throws RemoteException {
		loadScores(call, leaderboardId, timeSpan, collection, maxResults, forceReload);
	}

	public void b(Games.BaseGamesApiMethodImpl<?> call, String arg1, String arg2, int arg3, boolean arg4, boolean arg5) throws RemoteException {
		notAvailable(call);
	}

	public void loadPlayerCenteredScoresOfGame(Games.BaseGamesApiMethodImpl<?> call, String arg1, String arg2, int arg3, int arg4, int arg5, boolean arg6) throws RemoteException {
		notAvailable(call);
	}

	public void b(ListenerHolder<com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener> arg0, ListenerHolder<Object> arg1, ListenerHolder<Object> arg2, com.google.android.gms.games.multiplayer.realtime.RoomConfig arg3) {
		// nothing to do without the games host
	}

	public void showQuestStateChangedPopup(String arg0) {
		// nothing to do without the games host
	}

	public void registerQuestUpdateListener(ListenerHolder<com.google.android.gms.games.quest.QuestUpdateListener> arg0) {
		// nothing to do without the games host
	}

	public void c(String arg0, int arg1) {
		// nothing to do without the games host
	}

	public void c(Games.BaseGamesApiMethodImpl<?> call, String arg1) throws RemoteException {
		notAvailable(call);
	}

	public void c(Games.BaseGamesApiMethodImpl<?> call, String arg1, int arg2) throws RemoteException {
		notAvailable(call);
	}

	public void c(Games.BaseGamesApiMethodImpl<?> call, String arg1, String arg2) throws RemoteException {
		notAvailable(call);
	}

	public void loadAllLeaderboardMetadataOfGame(Games.BaseGamesApiMethodImpl<?> call, String arg1, boolean arg2) throws RemoteException {
		notAvailable(call);
	}

	public void c(Games.BaseGamesApiMethodImpl<?> call, int arg1, boolean arg2, boolean arg3) throws RemoteException {
		notAvailable(call);
	}

	public void clearNotifications(int arg0) {
		// nothing to do without the games host
	}

	public void d(Games.BaseGamesApiMethodImpl<?> call) throws RemoteException {
		notAvailable(call);
	}

	public void d(Games.BaseGamesApiMethodImpl<?> call, String arg1) throws RemoteException {
		notAvailable(call);
	}

	public void d(Games.BaseGamesApiMethodImpl<?> call, String arg1, int arg2) throws RemoteException {
		notAvailable(call);
	}

	public void d(Games.BaseGamesApiMethodImpl<?> call, String arg1, String arg2) throws RemoteException {
		notAvailable(call);
	}

	public void updateGameMuteStatus(Games.BaseGamesApiMethodImpl<?> call, String arg1, boolean arg2) throws RemoteException {
		notAvailable(call);
	}

	public void d(Games.BaseGamesApiMethodImpl<?> call, int arg1, boolean arg2, boolean arg3) throws RemoteException {
		notAvailable(call);
	}

	public void e(Games.BaseGamesApiMethodImpl<?> call) throws RemoteException {
		notAvailable(call);
	}

	public void leaveMatch(Games.BaseGamesApiMethodImpl<?> call, String arg1) throws RemoteException {
		notAvailable(call);
	}

	public void f(Games.BaseGamesApiMethodImpl<?> call) throws RemoteException {
		notAvailable(call);
	}

	public void cancelMatch(Games.BaseGamesApiMethodImpl<?> call, String arg1) throws RemoteException {
		notAvailable(call);
	}

	public void loadMatch(Games.BaseGamesApiMethodImpl<?> call, String arg1) throws RemoteException {
		notAvailable(call);
	}

	public void g(Games.BaseGamesApiMethodImpl<?> call, boolean arg1) throws RemoteException {
		notAvailable(call);
	}

	public void loadInboxCounts(Games.BaseGamesApiMethodImpl<?> call) throws RemoteException {
		notAvailable(call);
	}

	public void acceptQuest(Games.BaseGamesApiMethodImpl<?> call, String arg1) throws RemoteException {
		notAvailable(call);
	}

	public void h(Games.BaseGamesApiMethodImpl<?> call, boolean arg1) throws RemoteException {
		notAvailable(call);
	}

	public Player getCurrentPlayer() {
		return LOCAL_PLAYER;
	}

	public void loadContactSettings(Games.BaseGamesApiMethodImpl<?> call, boolean arg1) throws RemoteException {
		notAvailable(call);
	}

	public Intent getAllLeaderboardsIntent() {
		return ui("ALL_LEADERBOARDS");
	}

	public void l(Games.BaseGamesApiMethodImpl<?> call, String arg1) throws RemoteException {
		notAvailable(call);
	}

	public Intent getTurnBasedInboxIntent() {
		return ui("TURN_BASED_INBOX");
	}

	public void loadGameMuteStatus(Games.BaseGamesApiMethodImpl<?> call, String arg1) throws RemoteException {
		notAvailable(call);
	}

	public void unregisterMatchUpdateListener() {
		// nothing to do without the games host
	}

	public void unregisterQuestUpdateListener() {
		// nothing to do without the games host
	}
}
