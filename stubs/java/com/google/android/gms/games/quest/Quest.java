// Stand-in for Play Games' Quest (the stand-in service never has any).
package com.google.android.gms.games.quest;

public interface Quest {

    String getQuestId();

    Milestone getCurrentMilestone();
}
