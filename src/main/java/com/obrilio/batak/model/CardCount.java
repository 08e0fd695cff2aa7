package com.obrilio.batak.model;

/**
 * Number of cards of one suit in a Player's hand.
 */
public class CardCount {
    public int count;
    public boolean canDropTrumpCard;
}
