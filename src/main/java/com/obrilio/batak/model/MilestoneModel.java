package com.obrilio.batak.model;

/**
 * Reward of a Play Games quest milestone, parsed from its completion reward data (JSON).
 */
public class MilestoneModel {
    public long score;
    public String message;
}
