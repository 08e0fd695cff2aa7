// Stand-in for Play Games' Quests service (quests were retired by Google): there are no quests,
// so loads return an empty buffer and a completed quest is never reported.
package com.google.android.gms.games.quest;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.PlayGamesActivity;

import java.util.Collections;

public final class Quests {

    public static final class LoadQuestsResult implements Result {

        @Override
        public Status getStatus() {
            return Status.SUCCESS;
        }

        public QuestBuffer getQuests() {
            return new QuestBuffer(Collections.emptyList());
        }
    }

    public PendingResult<LoadQuestsResult> load(GoogleApiClient client, int[] questSelectors, int sortOrder,
            boolean forceReload) {
        return new PendingResult<>(new LoadQuestsResult());
    }

    public void claim(GoogleApiClient client, String questId, String milestoneId) {
    }

    public void registerQuestUpdateListener(GoogleApiClient client, QuestUpdateListener listener) {
    }

    public Intent getQuestsIntent(GoogleApiClient client, int[] questSelectors) {
        return PlayGamesActivity.intent(client.getContext(), "Görevler", "Şu an görev yok.");
    }
}
