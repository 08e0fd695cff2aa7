package com.obrilio.batak.model;

import java.io.Serializable;

/**
 * One score entry of a user, as the server sends it in User.scores.
 */
public class ScoreModel implements Serializable {
    private int xp;

    public int getXp() {
        return xp;
    }
}
