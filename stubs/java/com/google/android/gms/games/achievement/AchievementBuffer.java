// Stand-in for Play Games' AchievementBuffer.
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class AchievementBuffer extends AbstractDataBuffer<Achievement> {

    /**
     * Takes a list, not a DataHolder.
     */
    AchievementBuffer(List<Achievement> achievements) {
        super(achievements);
    }
}
