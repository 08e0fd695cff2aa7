package com.obrilio.batak.gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Suits: 0 club, 1 diamond, 2 spade, 3 heart. Spades are trump in every case here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CardSelectionAITest {

    private static final int TRUMP = IskambilModel.SPADE;
    private final Context context = RuntimeEnvironment.getApplication();

    private static ArrayList<IskambilModel> cards(int... typeAndNumber) {
        ArrayList<IskambilModel> cards = new ArrayList<>();
        for (int i = 0; i < typeAndNumber.length; i += 2) {
            IskambilModel card = new IskambilModel();
            card.type = typeAndNumber[i];
            card.number = typeAndNumber[i + 1];
            cards.add(card);
        }
        return cards;
    }

    /** Auto-play of the idle player; checks both choices against the rules and returns the fallback. */
    private int autoPlay(ArrayList<IskambilModel> trick, ArrayList<IskambilModel> hand, ArrayList<IskambilModel> played, int gameMode) {
        int best = CardSelectionAI.selectBestOneForOnlineAutoDrop(context, 0, TRUMP, trick, hand, played, gameMode, 0, new ArrayList<>());
        if (best != -1)
            assertTrue(BatakRules.tryCanUseThisCardForAutoDrop(context, 0, TRUMP, trick, hand.get(best), hand, played, gameMode, 0));
        int index = CardSelectionAI.selectBestOneForOnlineAutoDrop(context, 0, TRUMP, trick, hand, played, gameMode, 0);
        assertTrue(BatakRules.tryCanUseThisCardForAutoDrop(context, 0, TRUMP, trick, hand.get(index), hand, played, gameMode, 0));
        return index;
    }

    @Test
    public void autoPlayPicksALegalCard() {
        PreferencesUtils.setKozKesilmeliOnlineOption(context, false);
        // Follow suit and beat the 10 of clubs: only the queen of clubs.
        ArrayList<IskambilModel> trick = cards(0, 10);
        assertEquals(2, autoPlay(trick, cards(3, 2, 0, 5, 0, 12, 2, 3), trick, 0));
        // Void in clubs: a trump must be played rather than a heart.
        assertEquals(2, autoPlay(trick, cards(3, 2, 1, 4, 2, 3), trick, 0));
        // A trump is in the trick: the higher trump is required.
        trick = cards(0, 10, 2, 9);
        assertEquals(1, autoPlay(trick, cards(2, 5, 2, 12, 3, 2), trick, 0));
        // Leading with "koz kesilmeli", no trump played yet: the lowest non-trump, not the trump 2.
        PreferencesUtils.setKozKesilmeliOnlineOption(context, true);
        assertEquals(1, autoPlay(new ArrayList<>(), cards(2, 2, 3, 5, 3, 9), new ArrayList<>(), 0));
        // Koz Maça applies the same lead rule without the room option; a hand of trumps may lead one.
        PreferencesUtils.setKozKesilmeliOnlineOption(context, false);
        assertEquals(0, autoPlay(new ArrayList<>(), cards(2, 2, 2, 5), new ArrayList<>(), 3));
        assertEquals(Arrays.asList(0, 1), CardSelectionAI.findSuitableCardsForMe(context, 0, TRUMP, new ArrayList<>(), cards(2, 2, 3, 5), new ArrayList<>(), 3, -1));
        assertEquals(Arrays.asList(1, 1), CardSelectionAI.findSuitableCardsForMe(context, 0, TRUMP, new ArrayList<>(), cards(2, 2, 3, 5), new ArrayList<>(), 0, 0));
    }

    @Test
    public void aSingleLegalCardIsTheOnlyOneMarkedPlayable() {
        PreferencesUtils.setKozKesilmeliOnlineOption(context, false);
        ArrayList<IskambilModel> trick = cards(3, 8, 0, 4);
        ArrayList<IskambilModel> hand = cards(0, 2, 1, 9, 3, 6, 2, 14);
        assertEquals(Arrays.asList(0, 0, 1, 0), CardSelectionAI.findSuitableCardsForMe(context, 0, TRUMP, trick, hand, trick, 0, 1));
        assertEquals(2, autoPlay(trick, hand, trick, 0));
    }

    @Test
    public void gommeliBuriesFourLowNonTrumpsOfTheHandInANewList() {
        ArrayList<IskambilModel> hand = cards(2, 2, 2, 3, 2, 4, 2, 5, 0, 14, 0, 7, 1, 13, 1, 6,
                3, 9, 3, 8, 3, 12, 0, 11, 1, 10, 3, 14, 2, 14, 0, 3);
        ArrayList<IskambilModel> buried = CardSelectionAI.getCompetitorDroppedCardsForGommeliBatak(TRUMP, hand);
        assertEquals(4, buried.size());
        assertEquals(4, new HashSet<>(buried).size());
        assertTrue(hand.containsAll(buried));
        HashSet<Integer> numbers = new HashSet<>();
        for (IskambilModel card : buried) {
            assertFalse(card.type == TRUMP);
            numbers.add(card.number);
        }
        assertEquals(new HashSet<>(Arrays.asList(3, 6, 7, 8)), numbers);
        buried.clear();
        assertEquals(16, hand.size());
    }
}
