// Stand-in for Google Play Games services (v1, GoogleApiClient era). Every service keeps its
// state in memory for the process; signOut() forgets the signed-in player.
package com.google.android.gms.games;

import com.google.android.gms.common.SignInActivity;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

public final class Games {

    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static final Players Players = new Players();
    public static final com.google.android.gms.games.achievement.Achievements Achievements =
            new com.google.android.gms.games.achievement.Achievements();
    public static final com.google.android.gms.games.leaderboard.Leaderboards Leaderboards =
            new com.google.android.gms.games.leaderboard.Leaderboards();
    public static final com.google.android.gms.games.event.Events Events =
            new com.google.android.gms.games.event.Events();
    public static final com.google.android.gms.games.quest.Quests Quests =
            new com.google.android.gms.games.quest.Quests();

    private Games() {
    }

    /**
     * The client is ignored and sign-out always succeeds, whereas the real call needs a connected
     * client.
     */
    public static PendingResult<Status> signOut(GoogleApiClient client) {
        SignInActivity.signOut();
        return new PendingResult<>(Status.SUCCESS);
    }
}
