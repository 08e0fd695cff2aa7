// Stand-in for Play Games' Achievements service: the states live in memory for the process.
// The game's achievements (its Play Console setup, named by the app's string resources) start
// revealed and locked; unlock, reveal and increment change them.
package com.google.android.gms.games.achievement;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.PlayGamesActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Achievements {

    public static final class LoadAchievementsResult implements Result, Releasable {

        private final AchievementBuffer achievements;

        LoadAchievementsResult(AchievementBuffer achievements) {
            this.achievements = achievements;
        }

        public AchievementBuffer getAchievements() {
            return achievements;
        }

        @Override
        public Status getStatus() {
            return Status.SUCCESS;
        }

        @Override
        public void release() {
        }
    }

    private static final String[] CONSOLE_ACHIEVEMENTS = {"strike_3", "strike_5", "strike_10",
            "bonus_10", "bonus_100", "bonus_500", "bonus_1000", "bonus_5000", "bonus_10000", "bonus_50000"};

    // achievement id -> {state, steps}
    private static final Map<String, int[]> STATES = new LinkedHashMap<>();

    private static Map<String, int[]> states(GoogleApiClient client) {
        Context context = client.getContext();
        if (context != null) {
            for (String name : CONSOLE_ACHIEVEMENTS) {
                int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
                if (resId != 0)
                    state(context.getString(resId));
            }
        }
        return STATES;
    }

    private static int[] state(String achievementId) {
        int[] state = STATES.get(achievementId);
        if (state == null) {
            // An id seen for the first time, whether from the console list or not, starts revealed
            // and locked; the real service only knows achievements defined in the Play Console.
            state = new int[]{Achievement.STATE_REVEALED, 0};
            STATES.put(achievementId, state);
        }
        return state;
    }

    /**
     * The forceReload flag and the connection state are ignored, and the result is built at once
     * from memory.
     */
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        List<Achievement> achievements = new ArrayList<>();
        synchronized (STATES) {
            for (Map.Entry<String, int[]> entry : states(client).entrySet())
                achievements.add(new Achievement(entry.getKey(), entry.getValue()[0], entry.getValue()[1]));
        }
        return new PendingResult<>(new LoadAchievementsResult(new AchievementBuffer(achievements)));
    }

    public void unlock(GoogleApiClient client, String id) {
        synchronized (STATES) {
            state(id)[0] = Achievement.STATE_UNLOCKED;
        }
    }

    public void reveal(GoogleApiClient client, String id) {
        synchronized (STATES) {
            int[] state = state(id);
            if (state[0] == Achievement.STATE_HIDDEN)
                state[0] = Achievement.STATE_REVEALED;
        }
    }

    public void increment(GoogleApiClient client, String id, int numSteps) {
        synchronized (STATES) {
            // Steps only add up here, whereas the real service caps them at the total and unlocks
            // the achievement on reaching it.
            state(id)[1] += numSteps;
        }
    }

    /**
     * Lists the states as plain text for PlayGamesActivity instead of opening the real
     * achievements screen.
     */
    public Intent getAchievementsIntent(GoogleApiClient client) {
        StringBuilder text = new StringBuilder();
        synchronized (STATES) {
            for (Map.Entry<String, int[]> entry : states(client).entrySet()) {
                int state = entry.getValue()[0];
                text.append(entry.getKey()).append(": ")
                        .append(state == Achievement.STATE_UNLOCKED ? "kazanıldı"
                                : state == Achievement.STATE_HIDDEN ? "gizli" : "kilitli");
                if (entry.getValue()[1] > 0)
                    text.append(" (").append(entry.getValue()[1]).append(" adım)");
                text.append('\n');
            }
        }
        return PlayGamesActivity.intent(client.getContext(), "Başarılar", text.toString());
    }
}
