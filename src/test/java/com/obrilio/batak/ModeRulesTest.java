package com.obrilio.batak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obrilio.batak.eslibatak.EsliBatakGame;
import com.obrilio.batak.gommeli.GommeliBatakGame;
import com.obrilio.batak.kozmaca.KozMacaGame;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.model.Player;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the three other modes rest on, checked on the games' own objects, built in an
 * OnlineBatakActivity as the game builds them.
 */
@RunWith(RobolectricTestRunner.class)
public class ModeRulesTest {
    private final OnlineBatakActivity activity = Robolectric.buildActivity(OnlineBatakActivity.class).get();

    /** A seat's hand score with the given tricks (Player.compPoint). */
    private static int score(Player player, int tricks, boolean kozMaca) {
        player.setCompPoint(tricks);
        return kozMaca ? player.calculateCompPointForKozMaca() : player.calculateCompPoint();
    }

    @Test
    public void esliTeamScoreIsTakenFromTheBiddersSeat() {
        // The left seat (3) holds the contract at 9; seat 1 is its partner.
        EsliBatakGame game = new EsliBatakGame(activity) {
            {
                whoBid = 3;
                bid = 9;
            }
        };
        Player bidder = new Player(activity, game, 3);
        Player partner = new Player(activity, game, 1);
        Player opponent = new Player(activity, game, 0);
        assertEquals(-9, score(bidder, 8, false));
        // Partners share their tricks, but only the bidder's seat knows the contract was lost.
        assertEquals(8, score(partner, 8, false));
        assertEquals(9, score(bidder, 9, false));
        assertEquals(11, score(bidder, 11, false));
        assertEquals(4, score(opponent, 4, false));
        assertEquals(-9, score(opponent, 0, false));
    }

    @Test
    public void gommeliBidderBuriesFourAndTakesTheFourFaceDownCards() {
        GommeliBatakGame game = new GommeliBatakGame(activity);
        ArrayList<IskambilModel> deck = new ArrayList<>();
        for (int i = 0; i < 52; i++) {
            IskambilModel card = new IskambilModel();
            card.type = i % 4;
            card.number = 2 + i / 4;
            card.image = i;
            deck.add(card);
        }
        game.initalizeGame(deck, 0);

        // The first four cards of the deal lie face down; each of the three seats gets 16.
        List<IskambilModel> faceDown = game.getInvisibleCards();
        assertEquals(4, faceDown.size());
        for (int i = 0; i < 4; i++)
            assertEquals(deck.get(i).number * 4 + deck.get(i).type, faceDown.get(i).number * 4 + faceDown.get(i).type);
        for (Player player : game.getPlayers())
            assertEquals(16, player.getCards().size());

        // The bidder (seat 0) picks four of his cards, as OwnGommeliIskambilView does.
        ArrayList<IskambilModel> hand = game.getPlayers().get(0).getCards();
        List<IskambilModel> buried = new ArrayList<>(hand.subList(3, 7));
        for (int i = 3; i < 7; i++) {
            game.addNewIndex(i);
            game.addNewSelectedCard(hand.get(i));
        }
        game.setDroppedAndInvisibleCardsToWhoBid(false);

        hand = game.getPlayers().get(0).getCards();
        assertEquals(16, hand.size());
        assertTrue(hand.containsAll(faceDown));
        HashSet<String> all = new HashSet<>();
        for (IskambilModel card : buried) {
            assertFalse(hand.contains(card));
            assertTrue(card.isDroppedCard);
            all.add(card.type + "-" + card.number);
        }
        // The buried cards count as dropped: with the 48 played they make the 52 that end the hand.
        assertEquals(buried, game.getAllDroppedCards());
        for (Player player : game.getPlayers())
            for (IskambilModel card : player.getCards())
                all.add(card.type + "-" + card.number);
        assertEquals(52, all.size());
    }

    @Test
    public void kozMacaScoresTheBidOnlyUpToTwoOvertricks() {
        Player player = new Player(activity, new KozMacaGame(activity), 0);
        player.setBid(0);
        assertEquals(50, score(player, 0, true));
        assertEquals(-50, score(player, 1, true));
        player.setBid(4);
        assertEquals(-40, score(player, 3, true));
        assertEquals(40, score(player, 4, true));
        assertEquals(42, score(player, 6, true));
        assertEquals(-40, score(player, 7, true));
    }
}
