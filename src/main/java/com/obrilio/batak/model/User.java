/*
 * Serializable player profile with identity, stats and score history. Score and level are worked
 * out on demand from scores or oldScore, not read from the public score and level fields.
 */
package com.obrilio.batak.model;

import com.obrilio.batak.constants.ScoreConstants;

import java.io.Serializable;
import java.util.List;

public class User extends BaseModel implements Serializable {

    public String name;
    public int avatarIndex;
    public String avatarUrl;
    public String userId;
    public long win;
    public long lose;
    public long rank;
    public long score;
    public int level;
    public boolean isGuest;
    public boolean isBot;
    public boolean isBotGuest;
    public int turn;
    public long oldScore;
    public long lastUpdateTime;
    private List<ScoreModel> scores;


    public long getScore() {
        // A positive oldScore wins over the scores list. Otherwise the xp values are summed into
        // an int, giving 0 when the list is null or empty.
        if (oldScore > 0) {
            return oldScore;
        }
        int totalXp = 0;
        if (scores != null && scores.size() > 0) {
            for (ScoreModel scoreModel : scores) {
                totalXp += scoreModel.getXp();
            }
        }
        return totalXp;
    }

    public int getLevel() {
        long xp = getScore();
        int currentLevel = 0;
        // A negative xp gives level 1, and xp above 1000069 gives 12. Otherwise the level is the
        // index of the first inclusive [min, max] row of ScoreConstants.levelPoints that holds xp,
        // plus 1. If no row holds it, the level is 0.
        if (xp < 0) {
            currentLevel = 1;
        } else if (xp <= 1000069) {
            for (int i = 0; i < ScoreConstants.levelPoints.length; i++) {
                int[] levelRange = ScoreConstants.levelPoints[i];
                int minXP = levelRange[0];
                int maxXP = levelRange[1];
                if (minXP <= xp && maxXP >= xp) {
                    return i + 1;
                }
            }
        } else {
            currentLevel = 12;
        }
        return currentLevel;
    }
}
