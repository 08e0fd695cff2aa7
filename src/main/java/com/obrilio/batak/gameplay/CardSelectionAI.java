package com.obrilio.batak.gameplay;

import android.content.Context;

import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.model.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Card choices for cards the game plays by itself (a forced card, or the move of an idle player
 * when the timer ends) and the cards buried in Gommeli. Legality is always
 * BatakRules.tryCanUseThisCardForAutoDrop with the game mode as "gameMode", so no choice can be refused
 * by the views' own check. Indexes are positions in the hand list as given; it is never reordered.
 */
public class CardSelectionAI {

    /**
     * One entry per hand card, in the hand's order: 1 if the card may be played now, else 0.
     */
    public static ArrayList<Integer> findSuitableCardsForMe(Context context, int turn, int trumpType, ArrayList<IskambilModel> handleCards, ArrayList<IskambilModel> cards, ArrayList<IskambilModel> onFieldCards, int gameMode, int whoBid) {
        ArrayList<Integer> suitableCards = new ArrayList<>();
        for (int i = 0; i < cards.size(); i++) {
            suitableCards.add(canUse(context, turn, trumpType, handleCards, cards.get(i), cards, onFieldCards, gameMode, whoBid) ? 1 : 0);
        }
        return suitableCards;
    }

    /**
     * Fallback choice, always a legal index for a non-empty hand: the lowest legal card that takes
     * the trick so far, else the lowest legal card (non-trumps count as lower than trumps).
     */
    public static int selectBestOneForOnlineAutoDrop(Context context, int turn, int trumpType, ArrayList<IskambilModel> handleCards, ArrayList<IskambilModel> cards, ArrayList<IskambilModel> onFieldCards, int gameMode, int whoBid) {
        int index = lowestLegal(context, turn, trumpType, handleCards, cards, onFieldCards, gameMode, whoBid, true, false);
        if (index == -1) {
            index = lowestLegal(context, turn, trumpType, handleCards, cards, onFieldCards, gameMode, whoBid, false, false);
        }
        // The rules always allow some card; 0 only guards an empty hand.
        return index == -1 ? 0 : index;
    }

    /**
     * Choice for the seat at turn (relative) knowing the players: in Esli, the lowest legal card
     * when the partner already holds the trick; in Koz Maca, a card that does not take the trick
     * once the seat has made its bid; otherwise the lowest legal card that takes the trick. Returns
     * -1 when it has no such card, so the caller falls back to the overload without players.
     */
    public static int selectBestOneForOnlineAutoDrop(Context context, int turn, int trumpType, ArrayList<IskambilModel> handleCards, ArrayList<IskambilModel> cards, ArrayList<IskambilModel> onFieldCards, int gameMode, int whoBid, ArrayList<Player> players) {
        if (gameMode == BaseBatakGame.ESLI_MODE && handleCards != null && handleCards.size() >= 2
                && winningIndex(trumpType, handleCards) == handleCards.size() - 2) {
            return lowestLegal(context, turn, trumpType, handleCards, cards, onFieldCards, gameMode, whoBid, false, false);
        }
        if (gameMode == BaseBatakGame.KOZ_MACA && players != null && turn >= 0 && turn < players.size()
                && players.get(turn).getCompPoint() >= players.get(turn).getBid()) {
            return lowestLegal(context, turn, trumpType, handleCards, cards, onFieldCards, gameMode, whoBid, false, true);
        }
        return lowestLegal(context, turn, trumpType, handleCards, cards, onFieldCards, gameMode, whoBid, true, false);
    }

    /**
     * The same choice for the open hand of the partner (seat 2) that the bidder plays; the index is
     * into partnerCards, or -1.
     */
    public static int selectBestOneForEsli(Context context, int turn, int trumpType, ArrayList<IskambilModel> handleCards, ArrayList<IskambilModel> partnerCards, ArrayList<IskambilModel> myCards, ArrayList<IskambilModel> onFieldCards, int gameMode, int whoBid, ArrayList<Player> players) {
        return selectBestOneForOnlineAutoDrop(context, turn, trumpType, handleCards, partnerCards, onFieldCards, gameMode, whoBid, players);
    }

    /**
     * The 4 cards the Gommeli bidder buries: the lowest non-trumps first, then the lowest trumps.
     * A new list, so clearing it leaves the hand alone.
     */
    public static ArrayList<IskambilModel> getCompetitorDroppedCardsForGommeliBatak(final int trumpType, ArrayList<IskambilModel> cards) {
        ArrayList<IskambilModel> sorted = new ArrayList<>(cards);
        Collections.sort(sorted, new Comparator<IskambilModel>() {
            @Override
            public int compare(IskambilModel first, IskambilModel second) {
                return rank(trumpType, first) - rank(trumpType, second);
            }
        });
        return new ArrayList<>(sorted.subList(0, Math.min(4, sorted.size())));
    }

    /**
     * Index of the lowest legal card, or -1. mustWin keeps only cards that take the trick so far,
     * mustLose only cards that do not.
     */
    private static int lowestLegal(Context context, int turn, int trumpType, ArrayList<IskambilModel> handleCards, ArrayList<IskambilModel> cards, ArrayList<IskambilModel> onFieldCards, int gameMode, int whoBid, boolean mustWin, boolean mustLose) {
        int best = -1;
        for (int i = 0; i < cards.size(); i++) {
            IskambilModel card = cards.get(i);
            if (!canUse(context, turn, trumpType, handleCards, card, cards, onFieldCards, gameMode, whoBid)) {
                continue;
            }
            boolean wins = beatsTrick(trumpType, handleCards, card);
            if ((mustWin && !wins) || (mustLose && wins)) {
                continue;
            }
            if (best == -1 || rank(trumpType, card) < rank(trumpType, cards.get(best))) {
                best = i;
            }
        }
        return best;
    }

    private static boolean canUse(Context context, int turn, int trumpType, ArrayList<IskambilModel> handleCards, IskambilModel card, ArrayList<IskambilModel> cards, ArrayList<IskambilModel> onFieldCards, int gameMode, int whoBid) {
        return BatakRules.tryCanUseThisCardForAutoDrop(context, turn, trumpType, handleCards, card, cards, onFieldCards, gameMode, whoBid);
    }

    /**
     * Trumps rank above every other suit; within that, by number.
     */
    private static int rank(int trumpType, IskambilModel card) {
        return (card.type == trumpType ? 100 : 0) + card.number;
    }

    /**
     * Position in the trick of the card that takes it so far: the highest trump, else the highest
     * card of the led suit. -1 for an empty trick.
     */
    private static int winningIndex(int trumpType, ArrayList<IskambilModel> handleCards) {
        int winner = -1;
        for (int i = 0; i < handleCards.size(); i++) {
            if (winner == -1 || beats(trumpType, handleCards.get(i), handleCards.get(winner))) {
                winner = i;
            }
        }
        return winner;
    }

    /**
     * Whether card would take the trick as it is now; a lead always does.
     */
    private static boolean beatsTrick(int trumpType, ArrayList<IskambilModel> handleCards, IskambilModel card) {
        if (handleCards == null || handleCards.size() == 0) {
            return true;
        }
        return beats(trumpType, card, handleCards.get(winningIndex(trumpType, handleCards)));
    }

    /**
     * The card taking the trick is of the led suit or a trump, so another suit only beats it as a
     * trump.
     */
    private static boolean beats(int trumpType, IskambilModel card, IskambilModel winner) {
        if (card.type == winner.type) {
            return card.number > winner.number;
        }
        return card.type == trumpType;
    }
}
