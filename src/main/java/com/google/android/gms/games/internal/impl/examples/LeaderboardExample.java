package com.google.android.gms.games.internal.impl.examples;

import com.google.android.gms.common.api.GamesApiClient;
import com.google.android.gms.common.api.GamesPendingResult;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.internal.GamesClientImpl;

/**
 * Example of a caller of the Play Games leaderboard calls (impl.LeaderboardsImpl), run against the Play services
 * stand-in: submits two scores, reads the player's score back, and submits once more after the
 * client disconnected. Prints what each call returned.
 */
public final class LeaderboardExample {

    public static final String LEADERBOARD_ID = "high-scores";
    /** Leaderboard time span and collection used for the player's score: all time, public. */
    private static final int TIME_SPAN_ALL_TIME = 2;
    private static final int COLLECTION_PUBLIC = 0;

    private LeaderboardExample() {
    }

    public static String run() throws InterruptedException {
        StringBuilder out = new StringBuilder();
        GamesApiClient client = new GamesApiClient(new GamesClientImpl());
        client.connect();
        Leaderboards leaderboards = new com.google.android.gms.games.internal.impl.LeaderboardsImpl();

        GamesPendingResult<Leaderboards.SubmitScoreResult> first = leaderboards.submitScoreImmediate(client, LEADERBOARD_ID, 4200L, "level-3");
        Leaderboards.SubmitScoreResult submitted = first.await();
        out.append("submit 4200: status ").append(submitted.getStatus().getStatusCode())
                .append(", ").append(submitted.getScoreData()).append('\n');

        // Fire-and-forget submission of a lower score: it does not replace the best one.
        leaderboards.submitScore(client, LEADERBOARD_ID, 3100L);

        Leaderboards.LoadPlayerScoreResult playerScore = leaderboards.loadCurrentPlayerLeaderboardScore(client, LEADERBOARD_ID, TIME_SPAN_ALL_TIME, COLLECTION_PUBLIC).await();
        out.append("player score: status ").append(playerScore.getStatus().getStatusCode())
                .append(", ").append(playerScore.getScore()).append('\n');

        client.disconnect();
        Leaderboards.SubmitScoreResult offline = leaderboards.submitScoreImmediate(client, LEADERBOARD_ID, 5000L).await();
        out.append("submit while disconnected: status ").append(offline.getStatus().getStatusCode())
                .append(", ").append(offline.getScoreData()).append('\n');
        return out.toString();
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.print(run());
    }
}
