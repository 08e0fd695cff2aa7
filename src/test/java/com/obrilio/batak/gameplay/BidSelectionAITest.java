/*
 * Checks BidSelectionAI's trick estimate on hands written as suit-and-number pairs, its fallback
 * to side aces when the trump count goes negative, and how it picks the longest suit from per-suit
 * counts.
 */
package com.obrilio.batak.gameplay;

import static org.junit.Assert.assertEquals;

import com.obrilio.batak.model.IskambilModel;

import java.util.ArrayList;

import org.junit.Test;

public class BidSelectionAITest {

    static IskambilModel card(int type, int number) {
        IskambilModel card = new IskambilModel();
        card.type = type;
        card.number = number;
        return card;
    }

    /**
     * Reads the arguments two at a time as suit then number, so an odd count of them throws
     * ArrayIndexOutOfBoundsException.
     */
    static ArrayList<IskambilModel> hand(int... typeAndNumber) {
        ArrayList<IskambilModel> hand = new ArrayList<>();
        for (int i = 0; i < typeAndNumber.length; i += 2)
            hand.add(card(typeAndNumber[i], typeAndNumber[i + 1]));
        return hand;
    }

    @Test
    public void countsSpadeHonoursAndSideHighCardsAsTricks() {
        // Four spades with A and K, a side ace and a side king: 4-(2-1.75)+1+0.6 = 5.35 -> 5.
        ArrayList<IskambilModel> cards = hand(2, 14, 2, 13, 2, 5, 2, 4, 0, 14, 1, 13, 3, 2, 3, 3, 0, 3, 0, 4, 1, 5, 1, 6, 3, 7);
        assertEquals(5, BidSelectionAI.hopeHowManyHandYouCanWin(cards));
    }

    @Test
    public void handWithoutTrumpsFallsBackToSideAces() {
        // No trumps and one side ace: 0-2+1 < 0, so the side ace is the estimate.
        assertEquals(1, BidSelectionAI.hopeHowManyHandYouCanWin(hand(0, 14, 0, 2, 3, 3)));
        // With neither trumps nor a side ace, zero is expected rather than a negative estimate.
        assertEquals(0, BidSelectionAI.hopeHowManyHandYouCanWin(hand(0, 2, 1, 3)));
    }

    @Test
    public void longestSuitWinsAndTiesKeepTheLowestSuit() {
        int[] counts = BidSelectionAI.cardCountsInOneCardType(hand(3, 2, 3, 4, 1, 5, 1, 9, 0, 10));
        // The counts are 1 for suit 0, 2 for suit 1, 0 for suit 2 and 2 for suit 3, so suits 1 and
        // 3 tie and the lower index, 1, is expected.
        assertEquals(1, BidSelectionAI.getTypeWhichIsMaxCount(counts));
    }
}
