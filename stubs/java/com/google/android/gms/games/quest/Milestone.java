// Stand-in for Play Games' Milestone: a step of a quest.
package com.google.android.gms.games.quest;

public interface Milestone {

    String getMilestoneId();

    int getState();

    byte[] getCompletionRewardData();
}
