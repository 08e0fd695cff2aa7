/*
 * Serializable playing card. The suit is kept in type as one of the four constants 0 to 3, and the
 * rank is kept in number.
 */
package com.obrilio.batak.model;

import java.io.Serializable;

public class IskambilModel implements Serializable {


    public static final int CLUB = 0;
    public static final int DIAMOND = 1;
    public static final int SPADE = 2;
    public static final int HEART = 3;

    /**
     * AS is 14 and sits above KING, so rank order can be checked with plain integer comparison.
     */
    public static final int AS = 14;
    public static final int KING = 13;
    public static final int QUEEN = 12;
    public static final int JACK = 11;


    public int type;
    public int image;
    public int number;
    /**
     * Seat the card belongs to, written by Player when the card enters a hand.
     */
    public int turn;
    public boolean isDroppedCard;

}
