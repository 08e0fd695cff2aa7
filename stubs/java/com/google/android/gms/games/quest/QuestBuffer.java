// Stand-in for Play Games' QuestBuffer.
package com.google.android.gms.games.quest;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class QuestBuffer extends AbstractDataBuffer<Quest> {

    /**
     * Takes a list, not a DataHolder.
     */
    QuestBuffer(List<Quest> quests) {
        super(quests);
    }
}
