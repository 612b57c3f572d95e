/*
 * Stand-in for the Play Games client API (Play services is a host program, not rebuilt): only the
 * members that com.google.android.gms.games.internal.impl and its example call, under the names
 * that code uses.
 */
package com.google.android.gms.games.leaderboard;

/** One player's score on a leaderboard. */
public final class LeaderboardScore {

	private final long rank;
	private final long rawScore;
	private final String scoreTag;

	public LeaderboardScore(long rank, long rawScore, String scoreTag) {
		this.rank = rank;
		this.rawScore = rawScore;
		this.scoreTag = scoreTag;
	}

	@Override
	public String toString() {
		return "LeaderboardScore[rank=" + rank + ", score=" + rawScore + ", tag=" + scoreTag + "]";
	}
}
