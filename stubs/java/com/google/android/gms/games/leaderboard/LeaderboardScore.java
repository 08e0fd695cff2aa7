// Stand-in for Play Games' LeaderboardScore: the player's score on a leaderboard.
package com.google.android.gms.games.leaderboard;

public final class LeaderboardScore {

    private final long rawScore;
    private final long rank;

    LeaderboardScore(long rawScore, long rank) {
        this.rawScore = rawScore;
        this.rank = rank;
    }

    public long getRawScore() {
        return rawScore;
    }

    public long getRank() {
        return rank;
    }
}
