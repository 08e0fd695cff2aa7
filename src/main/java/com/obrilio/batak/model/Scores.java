package com.obrilio.batak.model;

/**
 * The player's running totals, kept as JSON by BatakApplication.setScores.
 */
public class Scores {
    public long score;
    public long win;
    public long lose;
    public long totalPlayedCount;
}
