/*
 * Stand-in for the Play Games client API (Play services is a host program, not rebuilt): only the
 * members that com.google.android.gms.games.internal.impl and its example call, under the names
 * that code uses.
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.DataHolder;

/** What a score submission did: the leaderboard, the score sent and whether it is a new best. */
public final class ScoreSubmissionData {

	public static final String LEADERBOARD_ID = "leaderboardId";
	public static final String SCORE = "score";
	public static final String NEW_BEST = "newBest";

	private final DataHolder dataHolder;

	public ScoreSubmissionData(DataHolder dataHolder) {
		this.dataHolder = dataHolder;
	}

	public String getLeaderboardId() {
		return dataHolder.getCount() == 0 ? null : (String) dataHolder.get(0, LEADERBOARD_ID);
	}

	public long getScore() {
		return dataHolder.getCount() == 0 ? -1 : ((Long) dataHolder.get(0, SCORE)).longValue();
	}

	public boolean isNewBest() {
		return dataHolder.getCount() > 0 && Boolean.TRUE.equals(dataHolder.get(0, NEW_BEST));
	}

	@Override
	public String toString() {
		return "ScoreSubmission[" + getLeaderboardId() + ", score=" + getScore() + ", newBest=" + isNewBest() + "]";
	}
}
