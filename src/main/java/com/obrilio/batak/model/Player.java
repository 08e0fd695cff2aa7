/*
 * Holds one seat's state in a batak game: the hand, per-suit counts, the bid, tricks taken and a
 * pass decision. Cards added through addCard or addCardForGommeli are stamped with a turn value
 * and counted by suit. The removal methods find a card by number and type, not by reference.
 * Display methods turn the hand into card views inside the shared BaseBatakGame. That game view
 * also takes dropped cards and runs the follow-up after each drop. The score methods read
 * compPoint together with either the game's bid or this player's own bid.
 */
package com.obrilio.batak.model;

import android.content.Context;

import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.base.BaseIskambilView;
import com.obrilio.batak.components.CompetitorIskambilView;
import com.obrilio.batak.components.CompetitorOpenIskambilView;
import com.obrilio.batak.components.OwnGommeliIskambilView;
import com.obrilio.batak.components.OwnIskambilView;
import com.obrilio.batak.gommeli.GommeliBatakGame;

import java.util.ArrayList;
import java.util.HashMap;

public class Player {
    /**
     * Values for decison. A new player starts at NOT_DECIDED until setDecison changes it.
     */
    public static final int NOT_DECIDED = 0;
    public static final int NOT_PASSED = 1;
    public static final int PASSED = 2;

    public static final int ME = 0;
    public static final int COMPETITOR = 1;

    private int trumpCradType;
    private int turn;
    /**
     * The hand. setCards and setCardsForGommeli swap in the caller's list, so later edits go to
     * that list.
     */
    private ArrayList<IskambilModel> cards = new ArrayList<>();
    private int bid;
    /**
     * Tricks taken. addPoint raises it by one, and calculateCompPoint may replace it with a
     * negative score.
     */
    private int compPoint;
    /**
     * Map from suit type to how many cards of that suit were counted. It is kept only by
     * addCardCount and removeCardCount, not by setCards or removeCards.
     */
    private HashMap<Integer, CardCount> cardsCounts = new HashMap<>();
    private int decison = NOT_DECIDED;
    private BaseBatakGame batakGame;
    private int selectedType = 0;
    private Context context;

    public Player(Context context, BaseBatakGame batakGame, int turn) {
        this.batakGame = batakGame;
        this.turn = turn;
        this.context = context;
    }

    /**
     * Overwrites the card's turn with this seat's turn before storing it, so the card model is
     * changed in place.
     */
    public void addCard(IskambilModel iskambilModel) {
        iskambilModel.turn = turn;
        cards.add(iskambilModel);
        addCardCount(iskambilModel);
    }

    public void addCardForGommeli(IskambilModel iskambilModel) {
        // Reuses the turn of the first card already held, so every card in the hand shares one
        // owner. This player's own turn is used only when the hand is empty.
        int turn = cards.size() == 0 ? this.turn : cards.get(0).turn;
        boolean isSame = false;
        if (cards.size() != 0) {
            for (int i = 0; i < cards.size(); i++) {
                IskambilModel iskambilModel1 = cards.get(i);
                // Match by number and type. For example, a second queen of hearts with a different
                // object identity is still treated as a duplicate and is not added.
                if (iskambilModel.number == iskambilModel1.number && iskambilModel.type == iskambilModel1.type) {
                    isSame = true;
                    break;
                }
            }
            if (!isSame) {
                iskambilModel.turn = turn;
                cards.add(iskambilModel);
                addCardCount(iskambilModel);
            }
        } else {
            iskambilModel.turn = turn;
            cards.add(iskambilModel);
            addCardCount(iskambilModel);
        }
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public int getSelectedType() {
        return selectedType;
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
    }

    public void removeCards() {
        cards = new ArrayList<>();
    }

    public HashMap<Integer, CardCount> getCardsCounts() {
        return cardsCounts;
    }

    public void removeCard(int position) {
        cards.remove(position);
    }

    public void removeCard(IskambilModel iskambilModel) {
        cards.remove(iskambilModel);
    }

    public ArrayList<IskambilModel> getCards() {
        return cards;
    }

    public void setCards(ArrayList<IskambilModel> cards) {
        this.cards = cards;
    }

    public void setCardsForGommeli(ArrayList<IskambilModel> cards) {
        // Reads the turn from the old hand before replacing it. Swapping these two steps would
        // take the turn from the new list instead. The new cards are not added to cardsCounts.
        int turn = this.cards.size() == 0 ? this.turn : this.cards.get(0).turn;
        this.cards = cards;
        for (int i = 0; i < cards.size(); i++) {
            cards.get(i).turn = turn;
        }
    }

    public int getCompPoint() {
        return compPoint;
    }

    public void addCardCount(IskambilModel iskambilModel) {
        // Each call adds one to the suit count, or creates the count at 1. It also clears
        // canDropTrumpCard for that suit.
        if (cardsCounts.containsKey(iskambilModel.type)) {
            CardCount cardCount = cardsCounts.get(iskambilModel.type);
            cardCount.count = cardCount.count + 1;
            cardCount.canDropTrumpCard = false;
            cardsCounts.put(iskambilModel.type, cardCount);
        } else {
            CardCount cardCount = new CardCount();
            cardCount.count = 1;
            cardCount.canDropTrumpCard = false;
            cardsCounts.put(iskambilModel.type, cardCount);
        }
    }

    public void removeCardCount(IskambilModel iskambilModel) {
        if (cardsCounts.containsKey(iskambilModel.type)) {
            CardCount cardCount = cardsCounts.get(iskambilModel.type);
            // The count never goes below 0. A suit never seen before gets an entry with count 0.
            cardCount.count = cardCount.count - 1;
            if (cardCount.count < 0) {
                cardCount.count = 0;
            }
            cardCount.canDropTrumpCard = false;
            cardsCounts.put(iskambilModel.type, cardCount);
        } else {
            CardCount cardCount = new CardCount();
            cardCount.count = 0;
            cardCount.canDropTrumpCard = false;
            cardsCounts.put(iskambilModel.type, cardCount);
        }
    }

    public int calculateCompPoint() {
        // This replaces compPoint with minus the game's bid when the player has no tricks, or when
        // this seat made the bid and fell short. Example: with a bid of 5, a bidder who took 3
        // gets -5, while a non-bidder who took 3 keeps 3. The result is stored, so calling it
        // again gives the same value.
        if (compPoint == 0 || (turn == batakGame.getWhoBid() && compPoint < batakGame.getBid())) {
            compPoint = -(batakGame.getBid());
        }
        return compPoint;
    }

    public int calculateCompPointForKozMaca() {
        // Scores against this player's own bid. A bid of 0 gives 50 if no trick was taken, and -50
        // if any was.
        if (getBid() == 0) {
            if (compPoint == 0) {
                return 50;
            } else {
                return -50;
            }
        } else {
            // Taking fewer tricks than the bid, or bid+3 or more, costs bid*10. Otherwise the
            // score is bid*10 plus the overtricks. With a bid of 4: 5 tricks give 41, while 3 or 7
            // tricks give -40.
            if (compPoint < getBid()) {
                return getBid() * -10;
            } else if (compPoint >= getBid() + 3) {
                return getBid() * -10;
            } else {
                return ((getBid() * 10) + (compPoint - getBid()));
            }
        }
    }

    public void setCompPoint(int compPoint) {
        this.compPoint = compPoint;
    }

    public void addPoint() {
        this.compPoint++;
    }

    public void setTrumpCradType(int trumpCradType) {
        this.trumpCradType = trumpCradType;
    }

    public int getTurn() {
        return turn;
    }

    public int getDecison() {
        return decison;
    }

    public void setDecison(int decison) {
        this.decison = decison;
    }

    public void addCardsToScreenForOnline(boolean playing) {
        // The sorted hand replaces cards before the null check, so a null from sortCards ends the
        // method without adding views.
        setCards(batakGame.sortCards(getCards()));
        if (cards == null) {
            return;
        }
        for (int i = 0; i < cards.size(); i++) {
            // Seat 0 gets views for its own hand, using the Gommeli view when the game is a
            // GommeliBatakGame. Any other seat gets face-up competitor views. Each view goes at
            // the end of the child list, and that index is also passed to its constructor.
            if (turn == 0) {
                if (batakGame instanceof GommeliBatakGame) {
                    batakGame.addView(new OwnGommeliIskambilView(context, batakGame, cards.get(i), batakGame.getChildCount(), i, turn, this, playing), batakGame.getChildCount());
                } else {
                    batakGame.addView(new OwnIskambilView(context, batakGame, cards.get(i), batakGame.getChildCount(), i, 0, this), batakGame.getChildCount());
                }
            } else {
                batakGame.addView(new CompetitorOpenIskambilView(context, batakGame, cards.get(i), batakGame.getChildCount(), i, turn, this), batakGame.getChildCount());
            }
        }
    }

    public void removeSelectedOwnCard(IskambilModel selectedModel) {
        if (selectedModel == null) {
            return;
        }
        // Only the first card that matches number and type is removed. It is also handed to the
        // game's dropped-card list and raises the drop count. cardsCounts is not changed here.
        for (int count = 0; count < cards.size(); count++) {
            IskambilModel iskambilModel = cards.get(count);
            if (iskambilModel.number == selectedModel.number && iskambilModel.type == selectedModel.type) {
                batakGame.addAllDroppedCards(iskambilModel);
                cards.remove(count);
                batakGame.increaseDroppedCardsCount();
                break;
            }
        }
    }

    /**
     * Removes the first card matching number and type, without telling the game or changing
     * counts. A null card does nothing.
     */
    public void removeSelectedOwnCardForGommeli(IskambilModel selectedModel) {
        if (selectedModel == null) {
            return;
        }
        for (int count = 0; count < cards.size(); count++) {
            IskambilModel iskambilModel = cards.get(count);
            if (iskambilModel.number == selectedModel.number && iskambilModel.type == selectedModel.type) {
                cards.remove(count);
                break;
            }
        }
    }

    public void dropCard(BaseIskambilView iskambilView, boolean addToDroppedCardCount) {
        // Marks the view as dropped and moves it to the child index equal to the game's drop
        // count. A view at index 0, or not found (-1), stays where it is. The game then gets
        // postDropCardSimulate, and no suit count changes.
        iskambilView.setCardType(BaseIskambilView.DROPPED_CARD);
        int position = batakGame.indexOfChild(iskambilView);
        if (position > 0) {
            batakGame.removeViewAt(position);
            batakGame.addView(iskambilView, batakGame.getDropCardsCount());
        }
        batakGame.postDropCardSimulate(iskambilView, turn);
    }

    public void dropCard(BaseIskambilView iskambilView) {
        // The suit count is lowered before the view moves. Unlike the other overload, this one
        // ends in postDropCard.
        removeCardCount(iskambilView.getIskambilModel());
        iskambilView.setCardType(BaseIskambilView.DROPPED_CARD);
        int position = batakGame.indexOfChild(iskambilView);
        if (position > 0) {
            batakGame.removeViewAt(position);
            batakGame.addView(iskambilView, batakGame.getDropCardsCount());
        }
        batakGame.postDropCard(iskambilView, turn);
    }

    public void preDropCard(IskambilModel iskambilModel, int relativeTurn) {
        // in ESLI_MODE the open hand of the bidder's partner is played from its existing view
        if (batakGame.getGameMode() == BaseBatakGame.ESLI_MODE && batakGame.getWhoBid() == 2 && batakGame.getRelativeTurn() == 0) {
            // The three ESLI_MODE cases each pair a whoBid value with a relativeTurn. In these
            // cases the card's existing view is found and told to play itself. If no view is
            // found, or it is not the expected view class, nothing is shown.
            BaseIskambilView competitorIskambilView = batakGame.getIskambilView(iskambilModel);
            if (competitorIskambilView != null) {
                if (competitorIskambilView instanceof OwnIskambilView) {
                    ((OwnIskambilView) competitorIskambilView).simulateDropCard();
                }
            }
        } else if (batakGame.getGameMode() == BaseBatakGame.ESLI_MODE && batakGame.getWhoBid() == 1 && batakGame.getRelativeTurn() == 3) {
            BaseIskambilView competitorIskambilView = batakGame.getIskambilView(iskambilModel);
            if (competitorIskambilView != null) {
                if (competitorIskambilView instanceof CompetitorOpenIskambilView) {
                    ((CompetitorOpenIskambilView) competitorIskambilView).simulateDropCard();
                }
            }
        } else if (batakGame.getGameMode() == BaseBatakGame.ESLI_MODE && batakGame.getWhoBid() == 3 && batakGame.getRelativeTurn() == 1) {
            BaseIskambilView competitorIskambilView = batakGame.getIskambilView(iskambilModel);
            if (competitorIskambilView != null) {
                if (competitorIskambilView instanceof CompetitorOpenIskambilView) {
                    ((CompetitorOpenIskambilView) competitorIskambilView).simulateDropCard();
                }
            }
        } else {
            // In every other case a new competitor view is inserted at the child index equal to
            // the current drop count.
            int dropCount = batakGame.getDropCardsCount();
            batakGame.addView(new CompetitorIskambilView(context, batakGame, iskambilModel, dropCount, relativeTurn, this), dropCount);
        }
        // This runs on every branch, so the card always leaves this hand and is recorded as
        // dropped by the game.
        removeSelectedOwnCard(iskambilModel);
    }

    public BaseIskambilView getSelectedIskambilView(int position) {
        // A position past the end gives null, but a negative position reaches cards.get and
        // throws. The search returns the first child view whose card has the same number and type,
        // and null if there is none.
        if (cards != null && cards.size() > position) {
            IskambilModel iskambilModel = cards.get(position);
            for (int i = 0; i < batakGame.getChildCount(); i++) {
                if (batakGame.getChildAt(i) instanceof BaseIskambilView) {
                    BaseIskambilView baseIskambilView = (BaseIskambilView) batakGame.getChildAt(i);
                    if (iskambilModel.number == baseIskambilView.getIskambilModel().number &&
                            iskambilModel.type == baseIskambilView.getIskambilModel().type) {
                        return baseIskambilView;
                    }
                }
            }
        }
        return null;
    }

    public boolean hasAnyCardBiggerThanTen() {
        if (cards != null && cards.size() != 0) {
            for (int i = 0; i < cards.size(); i++) {
                // Ranks from JACK up are JACK, QUEEN, KING and AS. An empty or null hand gives false.
                if (cards.get(i).number >= IskambilModel.JACK) {
                    return true;
                }
            }
        }
        return false;
    }
}
