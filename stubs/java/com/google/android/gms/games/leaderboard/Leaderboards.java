// Stand-in for Play Games' Leaderboards service: keeps the player's best score per leaderboard in
// memory for the process. The player is alone on each board, so a score ranks 1.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.PlayGamesActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Leaderboards {

    public static final class LoadPlayerScoreResult implements Result {

        private final LeaderboardScore score;

        LoadPlayerScoreResult(LeaderboardScore score) {
            this.score = score;
        }

        /**
         * Null when the player has no score on the leaderboard.
         */
        public LeaderboardScore getScore() {
            return score;
        }

        @Override
        public Status getStatus() {
            return Status.SUCCESS;
        }
    }

    private static final Map<String, Long> BEST_SCORES = new LinkedHashMap<>();

    /**
     * Returns nothing here, where the real call returns a PendingResult, and always keeps the
     * higher score, so boards where lower is better are not handled.
     */
    public void submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
        synchronized (BEST_SCORES) {
            Long best = BEST_SCORES.get(leaderboardId);
            if (best == null || score > best)
                BEST_SCORES.put(leaderboardId, score);
        }
    }

    /**
     * Span and collection are ignored, and the rank is always 1.
     */
    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
            String leaderboardId, int span, int leaderboardCollection) {
        Long best;
        synchronized (BEST_SCORES) {
            best = BEST_SCORES.get(leaderboardId);
        }
        return new PendingResult<>(new LoadPlayerScoreResult(best == null ? null : new LeaderboardScore(best, 1)));
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        StringBuilder text = new StringBuilder();
        synchronized (BEST_SCORES) {
            for (Map.Entry<String, Long> entry : BEST_SCORES.entrySet())
                text.append(entry.getKey()).append(": ").append(entry.getValue()).append(" (1.)\n");
        }
        if (text.length() == 0)
            text.append("Henüz skor yok.");
        return PlayGamesActivity.intent(client.getContext(), "Skor tabloları", text.toString());
    }
}
