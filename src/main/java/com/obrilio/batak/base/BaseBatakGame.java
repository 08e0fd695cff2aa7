/*
 * Runs the shared board of a four-seat card game as an Android FrameLayout whose child views are
 * the cards, and leaves dealing, bidding, trump choice, card drops and timers to subclasses
 * through abstract methods. Seats are kept both as absolute turns and as relative turns, where
 * relative seat 0 is the local player at absolute seat myTurn, and convertPlayersToRelative
 * reorders the player list to match. Each card view's card type tells apart cards in hand, cards
 * on the table and cards being cleared away; the listener, color and auto-drop helpers act only on
 * views of the right type. setNames must run before convertPlayersToRelative, and
 * setRoomProperites takes effect only the first time it is called.
 */
package com.obrilio.batak.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obrilio.batak.Animations;
import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.OnlineBatakActivity;
import com.obrilio.batak.R;
import com.obrilio.batak.components.ArrowsLayout;
import com.obrilio.batak.components.CompetitorOpenIskambilView;
import com.obrilio.batak.components.OwnGommeliIskambilView;
import com.obrilio.batak.components.OwnIskambilView;
import com.obrilio.batak.components.RankingDialog;
import com.obrilio.batak.components.TrumpSelectLayout;
import com.obrilio.batak.eslibatak.EsliBatakGame;
import com.obrilio.batak.gameplay.CardSelectionAI;
import com.obrilio.batak.gommeli.GommeliBatakGame;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.model.Player;
import com.obrilio.batak.utils.PreferencesUtils;
import com.obrilio.batak.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public abstract class BaseBatakGame extends FrameLayout {

    /**
     * Gate for delayed work: the auto-drop runnable gives up when this is false, and setting it
     * false through setGameResume also cancels the timer.
     */
    public boolean isGameResume;
    /**
     * Starts at 5 and is replaced by the value passed to setRoomProperites.
     */
    public int totalhandCount = 5;
    protected Context context;
    protected BaseActivity activity;
    /**
     * cancelTimer checks this for null, but increaseAutoDropCount, setNames and the logging branch
     * of generateCards call it directly, so it must be set before those run.
     */
    protected BaseOnlineGameActivity onlineBatakActivity;
    /**
     * Absolute seat whose move it is, always kept in 0..3 by nextTurn.
     */
    protected int turn;
    /**
     * Absolute seat of the local player; subtracting it from an absolute seat gives the relative
     * seat.
     */
    protected int myTurn;
    protected int trumpCardType;
    protected int bid;
    protected int whoBid;
    protected int handCount = 0;
    /**
     * Seat counted from the local player: 0 is the local player, and the others follow in play
     * order.
     */
    protected int relativeTurn = 0;
    protected int gameMode;
    protected TrumpSelectLayout trumpSelectLayout;
    protected ArrayList<IskambilModel> cards = new ArrayList<>();
    /**
     * Holds each number/type pair at most once, through addAllDroppedCards, and is passed to
     * CardSelectionAI as the history of played cards.
     */
    protected ArrayList<IskambilModel> allDroppedCards = new ArrayList<>();
    protected ArrayList<Player> players = new ArrayList<>();
    protected int droppedCardsCount = 0;
    /**
     * Static, so every game instance shares one timer; cancelTimer on any instance stops it for
     * all.
     */
    protected static CountDownTimer countDownTimer;
    /**
     * One-shot guard: once true, later setRoomProperites calls return without changing anything,
     * and nothing in this class sets it back to false.
     */
    protected boolean isProperitiesSetted = false;
    // ROOM PROPERTIES
    protected int handTime = 30000;
    protected boolean isTrumpSelectionLayoutOpened = false;
    //if bot or user selects bid and trump just once, we check that
    protected boolean bidClicked = false;
    protected boolean trumpClicked = false;
    protected int lastRemainingTime = 0;
    /**
     * -1 means no timer is waiting to be resumed; otherwise it holds one of the timer type
     * constants passed to cancelTimer.
     */
    protected int lastTimerType = -1;
    protected boolean isBidSelected = false;
    protected boolean isTrumpSelected = false;
    /**
     * Stays null until setNames fills it; convertPlayersToRelative reorders it in step with
     * players.
     */
    protected ArrayList<String> playerNames;
    protected boolean isHandOver = false;
    protected int fourCompTotalPoint = 0;
    protected int firstCompTotalPoint = 0;
    protected int secondCompTotalPoint = 0;
    protected int thirdCompTotalPoint = 0;
    public boolean isCardsSizeTrue = true;
    /**
     * Counts turns in a row with no move: increaseAutoDropCount raises it, and a successful auto
     * drop sets it back to 0.
     */
    protected int autoDropCount = 0;
    protected int relativeTurnLastChangeFunction = -1;
    protected int tempRelativeTurn = 0;
    /**
     * Static, so dismissDialog closes whichever dialog any instance last stored here.
     */
    protected static Dialog dialog;
    public ArrowsLayout arrowsLayout;
    /**
     * Does nothing by default; dismissDialog calls it before it dismisses the dialog, so a
     * replacement runs even when no dialog is showing.
     */
    public RankingDialog.OnRankingDialogButtonClickListener onRankingDialogButtonClickListener = new RankingDialog.OnRankingDialogButtonClickListener() {
        @Override
        public void onClick() {

        }

    };

    /**
     * Index i is the card with number i / 4 + 2 and type i % 4, the same formula buildCards uses;
     * the drawable names put clubs, diamonds, spades and hearts at types 0..3. For example, index
     * 5 is number 3, type 1, and indexes 48..51 are number 14.
     */
    public static final int[] cardDrawables = new int[]{
            R.drawable.two_of_clubs,
            R.drawable.two_of_diamonds,
            R.drawable.two_of_spades,
            R.drawable.two_of_hearts,
            R.drawable.three_of_clubs,
            R.drawable.three_of_diamonds,
            R.drawable.three_of_spades,
            R.drawable.three_of_hearts,
            R.drawable.four_of_clubs,
            R.drawable.four_of_diamonds,
            R.drawable.four_of_spades,
            R.drawable.four_of_hearts,
            R.drawable.five_of_clubs,
            R.drawable.five_of_diamonds,
            R.drawable.five_of_spades,
            R.drawable.five_of_hearts,
            R.drawable.six_of_clubs,
            R.drawable.six_of_diamonds,
            R.drawable.six_of_spades,
            R.drawable.six_of_hearts,
            R.drawable.seven_of_clubs,
            R.drawable.seven_of_diamonds,
            R.drawable.seven_of_spades,
            R.drawable.seven_of_hearts,
            R.drawable.eight_of_clubs,
            R.drawable.eight_of_diamonds,
            R.drawable.eight_of_spades,
            R.drawable.eight_of_hearts,
            R.drawable.nine_of_clubs,
            R.drawable.nine_of_diamonds,
            R.drawable.nine_of_spades,
            R.drawable.nine_of_hearts,
            R.drawable.ten_of_clubs,
            R.drawable.ten_of_diamonds,
            R.drawable.ten_of_spades,
            R.drawable.ten_of_hearts,
            R.drawable.jack_of_clubs2,
            R.drawable.jack_of_diamonds2,
            R.drawable.jack_of_spades2,
            R.drawable.jack_of_hearts2,
            R.drawable.queen_of_clubs2,
            R.drawable.queen_of_diamonds2,
            R.drawable.queen_of_spades2,
            R.drawable.queen_of_hearts2,
            R.drawable.king_of_clubs2,
            R.drawable.king_of_diamonds2,
            R.drawable.king_of_spades2,
            R.drawable.king_of_hearts2,
            R.drawable.ace_of_clubs,
            R.drawable.ace_of_diamonds,
            R.drawable.ace_of_spades2,
            R.drawable.ace_of_hearts
    };

    // Constants
    public static final int TOTAL_CARD_COUNT = 52;
    //13
    public static final int TOTAL_CARD_PER_HAND = (TOTAL_CARD_COUNT / BaseBatakGame.TOTAL_PLAYER_COUNT);
    /**
     * TOTAL_CARD_PER_HAND refers to this constant before it is declared, which works because both
     * are compile-time constants, so it evaluates to 52 / 4 = 13.
     */
    public static final int TOTAL_PLAYER_COUNT = 4;

    /**
     * Timer type values shared by restartTimer and cancelTimer; cancelTimer also takes -1 for no
     * timer.
     */
    public static final int BID_SELECTION_TIMER_TYPE = 1;
    public static final int HAND_PLAY_TIMER_TYPE = 0;
    public static final int TRUMP_CARD_SELECTION_TYPE = 2;

    public static final int CARDS_SELECTION_TYPE = 3;

    public static final float CARD_BIG_SIZE_MULTIPLEXER = 1.22f;

    public static final float CARD_NORMAL_SIZE_MULTIPLEXER = 1.07f;

    public static final int TOTAL_DROPPED_CARD_PER_HAND = 4;

    public static final float FAST = 0.75f;
    public static final float NORMAL = 0.9f;
    public static final float SLOW = 1.2f;

    public static final int HANDLER_DELAY = 500;
    public static final int HANDLER_LONG_DELAY = 750;

    public static final int CARD_DIRECTION_DUZ = 0;
    public static final int CARD_DIRECTION_TERS = 1;

    public static final int SMALL_TO_BIG = 0;
    public static final int BIG_TO_SMALL = 1;

    public static final int CARD_SEQUENCE_DUZ = 0;
    public static final int CARD_SEQUENCE_BUKET = 1;

    /**
     * Values for gameMode, which findSuitableCards passes on to CardSelectionAI.
     */
    public static final int SINGLE_MODE = 0;
    public static final int ESLI_MODE = 1;
    public static final int GOMMELI_MODE = 2;
    public static final int KOZ_MACA = 3;

    /**
     * Mutable static delay and duration passed to every removal animation in
     * removeDroppedCardViews.
     */
    public static int GONE_TRANSITION_DELAY = 40;
    public static int GONE_TRANSITION_DURATION = 150;

    public boolean soundEffectPreffered = true;

    public boolean vibrationPreffered = false;

    public int getAutoDropCount() {
        return autoDropCount;
    }

    public void setAutoDropCount(int autoDropCount) {
        this.autoDropCount = autoDropCount;
    }

    /**
     * With no reset in between, the second call shows a warning toast, and the third leaves the
     * room, shows an alert and sets the count back to 0, so it never goes past 3.
     */
    public void increaseAutoDropCount() {
        autoDropCount++;
        if (autoDropCount == 2) {
            BaseActivity.showToast(context, "Uzun s\u00fcredir hamle yapmad\u0131n\u0131z!", BaseActivity.ALERT);
        } else if (autoDropCount == 3) {
            onlineBatakActivity.leaveRoom();
            onlineBatakActivity.showAlert("Uzun s\u00fcredir hamle yapmad\u0131n\u0131z! Odadan at\u0131ld\u0131n\u0131z!");
            autoDropCount = 0;

        }
    }


    public boolean isGameResume() {
        return isGameResume;
    }

    /**
     * Passing false cancels the timer with -1, so lastTimerType records no timer to resume.
     */
    public void setGameResume(boolean gameResume) {
        Log.d("CANCEL TIMER", "11");
        isGameResume = gameResume;
        if (!gameResume) {
            cancelTimer(-1);
        }
    }

    public boolean isTrumpSelected() {
        return isTrumpSelected;
    }

    public void setTrumpSelected(boolean trumpSelected) {
        isTrumpSelected = trumpSelected;
    }

    public boolean isBidSelected() {
        return isBidSelected;
    }

    public void setBidSelected(boolean bidSelected) {
        isBidSelected = bidSelected;
    }


    public int getGameMode() {
        return gameMode;
    }

    public void setGameMode(int gameMode) {
        this.gameMode = gameMode;
    }

    public ArrayList<Player> getPlayers() {
        return players;
    }

    public void setPlayers(ArrayList<Player> players) {
        this.players = players;
    }

    public int getThirdCompTotalPoint() {
        return thirdCompTotalPoint;
    }

    public void setThirdCompTotalPoint(int thirdCompTotalPoint) {
        this.thirdCompTotalPoint = thirdCompTotalPoint;
    }

    public int getSecondCompTotalPoint() {
        return secondCompTotalPoint;
    }

    public void setSecondCompTotalPoint(int secondCompTotalPoint) {
        this.secondCompTotalPoint = secondCompTotalPoint;
    }

    public int getFirstCompTotalPoint() {
        return firstCompTotalPoint;
    }

    public void setFirstCompTotalPoint(int firstCompTotalPoint) {
        this.firstCompTotalPoint = firstCompTotalPoint;
    }

    public int getFourCompTotalPoint() {
        return fourCompTotalPoint;
    }

    public void setFourCompTotalPoint(int fourCompTotalPoint) {
        this.fourCompTotalPoint = fourCompTotalPoint;
    }

    /**
     * Every constructor casts the context to BaseActivity, so the view can only be inflated or
     * built inside a BaseActivity; any other context throws ClassCastException.
     */
    public BaseBatakGame(Context context) {
        super(context);
        this.context = context;
        this.activity = (BaseActivity) context;
    }

    public BaseBatakGame(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.activity = (BaseActivity) context;
    }

    public BaseBatakGame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.activity = (BaseActivity) context;
    }

    public ArrayList<IskambilModel> getCards() {
        return cards;
    }

    public void setCards(ArrayList<IskambilModel> cards) {
        this.cards = cards;
    }

    public int getHandCount() {
        return handCount;
    }

    public void setHandCount(int handCount) {
        this.handCount = handCount;
    }

    public int getBid() {
        return bid;
    }

    public int getWhoBid() {
        return whoBid;
    }

    public abstract void setSelectedBid(int bid, boolean needToSend);

    public int getLastTimerType() {
        return lastTimerType;
    }

    public abstract void passTrumpCardType();

    public abstract void setTrumpCardType(int trumpCardType, boolean needToSend);

    public abstract boolean deliverCardsToPlayers();

    public abstract void postDropCard(BaseIskambilView iskambilView, int position);

    public abstract void postDropCardSimulate(BaseIskambilView iskambilView, int position);

    /**
     * resetAllObjects calls this between cancelling the timer and removing the card views.
     */
    public abstract void resetObjects();

    public abstract void restartTimer(int timerType, int millisInFuture);

    public abstract void initializePlayers();

    public abstract void initalizeGame(ArrayList<IskambilModel> cards, int turn);

    /**
     * Separate from getDropCardsCount, which counts table card views instead of reading this
     * field.
     */
    public void increaseDroppedCardsCount() {
        droppedCardsCount++;
    }

    public int getRelativeTurnLastChangeFunction() {
        return relativeTurnLastChangeFunction;
    }

    /**
     * Reads the current relativeTurn as an absolute seat and converts it in place, so calling it
     * twice shifts the seat twice. For example, myTurn 2 and relativeTurn 1 give 4 - 2 + 1 = 3,
     * and 3 % 4 = 3.
     */
    public void calculateRelativeTurn() {
        relativeTurn = (TOTAL_PLAYER_COUNT - myTurn + relativeTurn);
        // For seats 0..3 the line above already gives 1..7, and the modulo folds that to 0..3.
        relativeTurn = (relativeTurn + TOTAL_PLAYER_COUNT) % TOTAL_PLAYER_COUNT;
        Log.d("GOMMELI BATAK", "1 relativeTurn=" + relativeTurn);

    }

    /**
     * Converts the given absolute seat without reading the current value; for example,
     * absoluteTurn 0 with myTurn 1 gives (4 - 1 + 0) % 4 = 3.
     */
    public void calculateRelativeTurn(int absoluteTurn) {
        relativeTurn = (TOTAL_PLAYER_COUNT - myTurn + absoluteTurn);
        relativeTurn = (relativeTurn + TOTAL_PLAYER_COUNT) % TOTAL_PLAYER_COUNT;

    }

    public int getRelativeTurn() {
        return relativeTurn;
    }

    public void setRelativeTurn(int relativeTurn) {
        this.relativeTurn = relativeTurn;
        Log.d("GOMMELI BATAK", "2 relativeTurn=" + relativeTurn);

    }

    /**
     * Wraps around after the last seat, so 3 becomes 0.
     */
    public void nextRelativeTurn() {
        relativeTurn = (relativeTurn + 1) % TOTAL_PLAYER_COUNT;
        Log.d("GOMMELI BATAK", "3 relativeTurn=" + relativeTurn);

    }

    public void previousRelativeTurn() {
        // Adding TOTAL_PLAYER_COUNT keeps the result non-negative, because Java's % keeps the sign of the left
        // operand. Seat 0 steps back to 3, not -1.
        relativeTurn = (relativeTurn - 1 + TOTAL_PLAYER_COUNT) % TOTAL_PLAYER_COUNT;
    }

    /**
     * Starts from the given seat and ignores the current relativeTurn; for example, 3 gives 0.
     */
    public void nextRelativeTurn(int peoplesRelativeTurn) {
        relativeTurn = (peoplesRelativeTurn + 1) % TOTAL_PLAYER_COUNT;
    }

    public int getMyTurn() {
        return myTurn;
    }

    public void setMyTurn(int myTurn) {
        this.myTurn = myTurn;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    /**
     * Same wrap-around as nextRelativeTurn, but on absolute seats.
     */
    public void nextTurn() {
        turn = (turn + 1) % TOTAL_PLAYER_COUNT;
    }

    public void nextTurn(int peoplesTurn) {
        turn = (peoplesTurn + 1) % TOTAL_PLAYER_COUNT;
    }

    /**
     * Returns the seat without changing turn; 0 gives 3.
     */
    public int getPreviousTurn(int currentTurn) {
        return (currentTurn - 1 + TOTAL_PLAYER_COUNT) % TOTAL_PLAYER_COUNT;
    }

    public int getTurn() {
        return turn;
    }

    public int getTrumpCardType() {
        return trumpCardType;
    }

    public void setTrumpCardType(int trumpCardType) {
        this.trumpCardType = trumpCardType;
    }

    public ArrayList<IskambilModel> getAllDroppedCards() {
        return allDroppedCards;
    }

    public void setAllDroppedCards(ArrayList<IskambilModel> allDroppedCards) {
        this.allDroppedCards = allDroppedCards;
    }

    /**
     * Two cards count as equal when number and type match, so a second model object for a card
     * already stored is ignored. The empty-list branch gives the same result the loop would.
     */
    public void addAllDroppedCards(IskambilModel iskambilModel) {
        if (allDroppedCards.size() == 0) {
            allDroppedCards.add(iskambilModel);
        } else {
            boolean isAdded = false;
            IskambilModel iskambilModelInList;
            for (int i = 0; i < allDroppedCards.size(); i++) {
                iskambilModelInList = allDroppedCards.get(i);
                if (iskambilModelInList.number == iskambilModel.number &&
                        iskambilModelInList.type == iskambilModel.type
                ) {
                    //yukarda bu sayi ve cins var daha once eklenmis, ekleme
                    isAdded = true;
                    break;
                }
            }
            if (!isAdded) {
                allDroppedCards.add(iskambilModel);
            }
        }
    }


    /**
     * Remembers which timer was stopped so it can be resumed later, with -1 meaning none. The
     * timer is static, so this cancels it for every game instance, and drops it so the next
     * restartTimer builds one with its own duration. The displayed time goes back to the full hand
     * time in seconds, e.g. 30000 becomes 30.
     */
    public void cancelTimer(int lastTimerType) {
        this.lastTimerType = lastTimerType;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (onlineBatakActivity != null) {
            onlineBatakActivity.setRemaningTime(handTime / 1000);
        }
    }

    /**
     * The old layout is dismissed first so that only one arrow layout is ever shown; the Gommeli
     * game uses its own show method.
     */
    public void createArrowsLayout() {
        if (arrowsLayout != null) {
            arrowsLayout.dismiss();
        }
        arrowsLayout = new ArrowsLayout(context, this);
        if (!(this instanceof GommeliBatakGame)) {
            arrowsLayout.show(getRelativeTurn());
        } else {
            arrowsLayout.showForGommeli(getRelativeTurn());
        }
    }

    /**
     * Rotates the seats so index 0 is the local player: with myTurn 2, the new order is old 2, 3,
     * 0, 1, and each player's turn is set to its new index. With fewer than four players the lists
     * are left as they are. myTurn is not changed, so a second call rotates again; playerNames
     * must already hold four names.
     */
    public void convertPlayersToRelative() {
        if (players.size() < BaseBatakGame.TOTAL_PLAYER_COUNT) {
            return;
        }
        ArrayList<Player> newPlayerLocations = new ArrayList<>();
        ArrayList<String> newPlayerNames = new ArrayList<>();

        for (int i = 0; i < BaseBatakGame.TOTAL_PLAYER_COUNT; i++) {
            int index = (myTurn + i) % BaseBatakGame.TOTAL_PLAYER_COUNT;
            Player player = players.get(index);
            player.setTurn(i);
            newPlayerLocations.add(players.get(index));
            newPlayerNames.add(playerNames.get(index));
        }
        // The existing lists are changed in place instead of replaced, so code holding the same
        // list objects sees the new order.
        players.clear();
        players.addAll(newPlayerLocations);
        playerNames.clear();
        playerNames.addAll(newPlayerNames);
    }

    /**
     * Copies the activity's first four names; that list must hold at least four entries, or get
     * throws.
     */
    public void setNames() {
        playerNames = new ArrayList<>();
        for (int i = 0; i < BaseBatakGame.TOTAL_PLAYER_COUNT; i++) {
            playerNames.add(onlineBatakActivity.getPlayersName().get(i));
        }
    }

    /**
     * Tears the board down in order: arrows, timer, resume flag (which cancels the timer once
     * more), subclass state, card views, then hand count and points. isProperitiesSetted is left
     * as it is, so the room settings stay in place.
     */
    public void resetAllObjects() {

        if (arrowsLayout != null) {
            arrowsLayout.dismiss();
        }


        // The running timer is cancelled before its reference is dropped.
        cancelTimer(-1);
        countDownTimer = null;
        // 0. clear all still time property
        setGameResume(false);
        // 1. Reset card's properties
        resetObjects();
        // 2. Remove all card views
        removeAllCardViews();
        // 3. Reset hand count and points
        handCount = 0;
        fourCompTotalPoint = 0;
        firstCompTotalPoint = 0;
        secondCompTotalPoint = 0;
        thirdCompTotalPoint = 0;
    }

    /**
     * Only the first call applies the hand count, hand time and the koz option, which is saved to
     * preferences.
     */
    public void setRoomProperites(int totalhandCount, boolean koz, int handTime) {
        if (isProperitiesSetted) {
            return;
        }
        countDownTimer = null;
        this.totalhandCount = totalhandCount;
        this.handTime = handTime;
        isProperitiesSetted = true;
        PreferencesUtils.setKozKesilmeliOnlineOption(context, koz);
    }

    /**
     * Input models carry image as an index into cardDrawables; the method returns new models with
     * the drawable resource id in its place and leaves the input unchanged. Only the first card is
     * checked: if its image is already above 1000, the list is logged as converted twice and
     * returned as it is, which needs onlineBatakActivity to be an OnlineBatakActivity. An empty
     * list gives an empty list.
     */
    protected ArrayList<IskambilModel> generateCards(ArrayList<IskambilModel> dealtCards) {

        if (dealtCards != null && dealtCards.size() > 0) {
            IskambilModel card = dealtCards.get(0);
            // image already holds a drawable resource id, not an index
            if (card.image > 1000) {
                ((OnlineBatakActivity) onlineBatakActivity).setLogStatusToServer();
                FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("cardlar 2.kez generate ediliyor ilk card image = " + card.image + " global cards size " + dealtCards.size()));
                return dealtCards;
            }
        }

        ArrayList<IskambilModel> generatedCards = new ArrayList<>();
        for (int i = 0; i < dealtCards.size(); i++) {
            IskambilModel card = dealtCards.get(i);

            IskambilModel newCard = new IskambilModel();

            newCard.number = card.number;
            newCard.turn = card.turn;
            newCard.type = card.type;
            newCard.isDroppedCard = card.isDroppedCard;
            // image must be 0..51 here, otherwise the array index throws; for example, image 5
            // becomes cardDrawables[5].
            newCard.image = BaseBatakGame.cardDrawables[card.image];

            generatedCards.add(newCard);
        }
        return generatedCards;
    }

    public void removeAllCardViews() {
        removeAllViews();

    }

    /**
     * Outside the online activity there is no connection to check, so sending is always allowed.
     */
    public boolean canSendMessage() {

        if (activity instanceof BaseOnlineGameActivity) {
            BaseOnlineGameActivity baseOnlineGameActivity = (BaseOnlineGameActivity) activity;
            return baseOnlineGameActivity.canSendMessage();
        } else {
            return true;
        }


    }

    /**
     * Only in-hand card views of the local player become clickable, through
     * setEventListenerForOwnCardViews.
     */
    protected void startGame() {
        setEventListenerForOwnCardViews();
    }

    /**
     * Card types seen here: WILL_DROP_CARD means in hand, DROPPED_CARD means dropped on the table, REMOVED_CARD means being cleared
     * away.
     */
    public int getDropCardsCount() {
        // Cards in REMOVED_CARD state are not counted, so cards still animating off the table do
        // not add to the count.
        int droppedCardsCount = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BaseIskambilView && ((BaseIskambilView) getChildAt(i)).getCardType() == BaseIskambilView.DROPPED_CARD) {
                droppedCardsCount++;
            }
        }
        return droppedCardsCount;
    }

    public int getNotDropCardsCount() {
        int notDroppedCardsCount = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BaseIskambilView && ((BaseIskambilView) getChildAt(i)).getCardType() == BaseIskambilView.WILL_DROP_CARD) {
                notDroppedCardsCount++;
            }
        }
        return notDroppedCardsCount;
    }

    /**
     * Returns the table cards in child view order; findSuitableCards uses this as the cards
     * currently on the table.
     */
    public ArrayList<IskambilModel> getDropCards() {
        ArrayList<IskambilModel> dropCards = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BaseIskambilView) {
                BaseIskambilView iskambilView = ((BaseIskambilView) getChildAt(i));
                if (iskambilView.getCardType() == BaseIskambilView.DROPPED_CARD) {
                    dropCards.add(iskambilView.getIskambilModel());
                }
            }
        }
        return dropCards;
    }

    /**
     * Every in-hand card view counts, not only the local player's, since the only filter is the
     * card type.
     */
    public ArrayList<IskambilModel> getNotDropCards() {
        ArrayList<IskambilModel> notDropCards = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BaseIskambilView) {
                BaseIskambilView iskambilView = ((BaseIskambilView) getChildAt(i));
                if (iskambilView.getCardType() == BaseIskambilView.WILL_DROP_CARD) {
                    notDropCards.add(iskambilView.getIskambilModel());
                }
            }
        }
        return notDropCards;
    }

    /**
     * Replaces the cards list with a new 52-card deck: i = 50 gives number 14, type 2, using image
     * ids directly rather than indexes. A nanoTime seed gives a different order each time.
     */
    protected void buildCards() {

        cards = new ArrayList<>();

        IskambilModel cardItem;
        for (int i = 0; i < BaseBatakGame.cardDrawables.length; i++) {
            cardItem = new IskambilModel();

            cardItem.image = BaseBatakGame.cardDrawables[i];
            cardItem.number = (i / 4) + 2;
            cardItem.type = (i % 4);
            cards.add(cardItem);
        }
        long seed = System.nanoTime();
        Collections.shuffle(cards, new Random(seed));
    }

    /**
     * Numbers are 2..14, so the subtraction cannot overflow; Collections.sort is stable, so equal
     * numbers keep their order.
     */
    public static class SortSmallToBigNumberComparator implements Comparator<IskambilModel> {
        public int compare(IskambilModel c1, IskambilModel c2) {
            int number1 = c1.number;
            int number2 = c2.number;
            return number1 - number2;
        }
    }

    public static class SortBigToSmallNumberComparator implements Comparator<IskambilModel> {
        public int compare(IskambilModel c1, IskambilModel c2) {
            int number1 = c1.number;
            int number2 = c2.number;
            return number2 - number1;
        }
    }

    /**
     * Groups cards by type 0..3, sorts each group ascending when the sort preference is 0 and
     * descending otherwise, then joins the groups in type order. For example, type-1 cards 9, 3
     * with preference 0 come out as 3, 9 after every type-0 card. A type outside 0..3 throws; null
     * input gives null, and the input list is not changed.
     */
    public ArrayList<IskambilModel> sortCards(ArrayList<IskambilModel> cards) {
        if (cards == null) {
            return null;
        }
        ArrayList<IskambilModel>[] cardsAccordingToColors = new ArrayList[4];
        ArrayList<IskambilModel> sortedCards = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            cardsAccordingToColors[i] = new ArrayList<IskambilModel>();
        }
        for (int i = 0; i < cards.size(); i++) {
            IskambilModel card = cards.get(i);
            cardsAccordingToColors[card.type].add(card);

        }
        for (int i = 0; i < 4; i++) {
            Collections.sort(cardsAccordingToColors[i],
                    PreferencesUtils.getPreferredCardSortValue(context) == 0 ?
                            new SortSmallToBigNumberComparator() :
                            new SortBigToSmallNumberComparator());
            sortedCards.addAll(cardsAccordingToColors[i]);
        }

        return sortedCards;
    }

    /**
     * Finds the first child card view with the same number and type, whatever its card type, or
     * null when none matches.
     */
    public BaseIskambilView getIskambilView(IskambilModel iskambilModel) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BaseIskambilView) {
                BaseIskambilView iskambilView = (BaseIskambilView) getChildAt(i);
                if (iskambilView.getIskambilModel().number == iskambilModel.number &&
                        iskambilView.getIskambilModel().type == iskambilModel.type) {
                    return iskambilView;
                }
            }
        }
        return null;
    }

    /**
     * Direction 0 sends the cards down, 1 right, 3 left, and 2 up, or left in the Gommeli game.
     * Any other value starts no animation, but the cards are still marked as REMOVED_CARD.
     */
    protected void removeDroppedCardViews(final int direction) {
        // Views are marked REMOVED_CARD before the animation starts, so getDropCards and
        // getDropCardsCount leave them out at once, even while they are still on screen.
        ArrayList<BaseIskambilView> removeCardViews = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BaseIskambilView && ((BaseIskambilView) getChildAt(i)).getCardType() == BaseIskambilView.DROPPED_CARD) {
                ((BaseIskambilView) getChildAt(i)).setCardType(BaseIskambilView.REMOVED_CARD);
                removeCardViews.add(((BaseIskambilView) getChildAt(i)));
            }
        }

        switch (direction) {
            case 0://duz
                Animations.animateRemoveTransitionY(context, removeCardViews, BatakApplication.metrics.heightPixels, this, GONE_TRANSITION_DURATION, GONE_TRANSITION_DELAY);
                break;
            case 2://ters
                if ((this instanceof GommeliBatakGame)) {
                    // Direction 2 uses the application's width and height, while the other
                    // directions use the display metrics.
                    Animations.animateRemoveTransitionX(context, removeCardViews, -((BatakApplication) activity.getApplication()).getWidth(), this, GONE_TRANSITION_DURATION, GONE_TRANSITION_DELAY);
                } else {
                    Animations.animateRemoveTransitionY(context, removeCardViews, -((BatakApplication) activity.getApplication()).getHeight(), this, GONE_TRANSITION_DURATION, GONE_TRANSITION_DELAY);
                }

                break;

            case 1://saga
                Animations.animateRemoveTransitionX(context, removeCardViews, BatakApplication.metrics.widthPixels, this, GONE_TRANSITION_DURATION, GONE_TRANSITION_DELAY);
                break;

            case 3://sola
                Animations.animateRemoveTransitionX(context, removeCardViews, -BatakApplication.metrics.widthPixels, this, GONE_TRANSITION_DURATION, GONE_TRANSITION_DELAY);
                break;

        }
    }


    /**
     * Recycles only a BitmapDrawable's bitmap; other drawables are left alone. A recycled bitmap
     * can no longer be drawn, so this belongs after the view is no longer shown. Exceptions are
     * printed, not thrown.
     */
    public static void clearBitmap(BaseIskambilView iskambilView) {

        Drawable unknownDrawable = iskambilView.getDrawable();
        if (unknownDrawable != null && unknownDrawable instanceof BitmapDrawable) {
            BitmapDrawable drawable = (BitmapDrawable) unknownDrawable;
            if (drawable != null) {
                try {
                    Bitmap bitmap = drawable.getBitmap();
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs clearBitmap on every card view, whatever its card type, and one failure does not stop
     * the loop.
     */
    public void clearAllBitmap() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BaseIskambilView) {
                try {

                    BaseIskambilView view = (BaseIskambilView) getChildAt(i);
                    if (view != null) {
                        clearBitmap(view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only cards still in hand (WILL_DROP_CARD) get a listener; dropped or departing cards stay inert.
     */
    public void setEventListenerForOwnCardViews() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof OwnIskambilView) {
                OwnIskambilView iskambilView = (OwnIskambilView) getChildAt(i);
                if (iskambilView.getCardType() == BaseIskambilView.WILL_DROP_CARD) {
                    iskambilView.setEventListener();
                }
            }
        }
    }

    /**
     * Same in-hand filter as the own-card version, applied to CompetitorOpenIskambilView children.
     */
    protected void setEventListenerForPartnerCardViews() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CompetitorOpenIskambilView) {
                CompetitorOpenIskambilView iskambilView = (CompetitorOpenIskambilView) getChildAt(i);
                if (iskambilView.getCardType() == BaseIskambilView.WILL_DROP_CARD) {
                    iskambilView.setEventListener();
                }
            }
        }
    }

    /**
     * Removes listeners only from in-hand views of this class; views already on the table are not
     * touched.
     */
    public void setDisableEventListenerForPartnerCardViews() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CompetitorOpenIskambilView) {
                CompetitorOpenIskambilView iskambilView = (CompetitorOpenIskambilView) getChildAt(i);
                if (iskambilView.getCardType() == BaseIskambilView.WILL_DROP_CARD) {
                    iskambilView.setDisableEventListener();
                }
            }
        }
    }

    public void setDisableEventListenerForOwnCardViews() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof OwnIskambilView) {
                OwnIskambilView iskambilView = (OwnIskambilView) getChildAt(i);
                if (iskambilView.getCardType() == BaseIskambilView.WILL_DROP_CARD) {
                    iskambilView.setDisableEventListener();
                }
            }
        }
    }

    /**
     * Counterpart of setEventListenerForOwnCardViews for OwnGommeliIskambilView children, with the
     * same in-hand filter.
     */
    protected void setEventListenerForOwnGommeliCardViews() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof OwnGommeliIskambilView) {
                OwnGommeliIskambilView iskambilView = (OwnGommeliIskambilView) getChildAt(i);
                if (iskambilView.getCardType() == BaseIskambilView.WILL_DROP_CARD) {
                    iskambilView.setEventListener();
                }
            }
        }
    }

    public void setDisableEventListenerForOwnGommeliCardViews() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof OwnGommeliIskambilView) {
                OwnGommeliIskambilView iskambilView = (OwnGommeliIskambilView) getChildAt(i);
                if (iskambilView.getCardType() == BaseIskambilView.WILL_DROP_CARD) {
                    iskambilView.setDisableEventListener();
                }
            }
        }
    }

    /**
     * findSuitableCards returns one value per card in dropCardsList, at the same index; a positive
     * value leaves the card in normal color and anything else greys it. For example, [0, 2, 0]
     * greys the first and last card. A null or empty result leaves every color unchanged.
     */
    protected void setCanNotDropCardsColor(ArrayList<IskambilModel> dropCardsList) {
        ArrayList<Integer> suitableCards = findSuitableCards(dropCardsList);
        if (suitableCards != null && suitableCards.size() != 0) {
            for (int i = 0; i < suitableCards.size(); i++) {
                BaseIskambilView cardView = getIskambilView(dropCardsList.get(i));
                if (cardView != null) {
                    if (suitableCards.get(i) > 0) {
                        cardView.clearWhiteAndBlackSaturation();
                    } else {
                        cardView.setWhiteAndBlackSaturation();
                    }
                }
            }
        }


    }

    /**
     * Hands CardSelectionAI the trump, the current table cards read from the views, the
     * played-card history, the game mode and the bidder. A null or empty hand gives null instead
     * of a list.
     */
    protected ArrayList<Integer> findSuitableCards(ArrayList<IskambilModel> dropCardsList) {
        if (dropCardsList != null && dropCardsList.size() != 0) {
            return CardSelectionAI.findSuitableCardsForMe(context, 0, trumpCardType, getDropCards(), dropCardsList, getAllDroppedCards(), getGameMode(), getWhoBid());
        }
        return null;

    }

    /**
     * Auto-plays only when exactly one card is playable: for the local seat 0, or in EsliBatakGame
     * for seat 2 when the local player won the bid. After 700 ms it checks the connection, the
     * messaging state, the resume flag, turn ownership and that the card is still in hand before
     * simulating the drop. The local hand must also be non-empty, even when the card comes from
     * seat 2.
     */
    protected void performAutoDropCard() {
        int index = -1;
        if (getRelativeTurn() == 0) {
            index = getAutoDropCardIndex(players.get(0).getCards());
        } else if (this instanceof EsliBatakGame && getWhoBid() == 0 && getRelativeTurn() == 2) {
            index = getAutoDropCardIndex(players.get(2).getCards());
        }
        if (index > -1) {
            BaseIskambilView iskambilView = null;
            if (getRelativeTurn() == 0) {
                iskambilView = players.get(0).getSelectedIskambilView(index);
            } else {
                iskambilView = players.get(2).getSelectedIskambilView(index);
            }

            if (iskambilView != null) {
                final BaseIskambilView iskambilView1 = iskambilView;
                // new Handler() uses the calling thread's Looper, so this method must run on a
                // thread that has one, such as the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (!Utils.checkConnection(context, true, isGameResume)) {
                            return;
                        }
                        if (!canSendMessage()) {
                            return;
                        }

                        if (!isGameResume()) {
                            return;
                        }
                        if (players.get(0).getCards() == null || players.get(0).getCards().size() == 0) {
                            return;
                        }
                        if (getRelativeTurn() == 0 || (BaseBatakGame.this instanceof EsliBatakGame && getWhoBid() == 0 && (getRelativeTurn() == 2))) {

                            if (iskambilView1 != null && iskambilView1.getCardType() == BaseIskambilView.WILL_DROP_CARD) {
                                // An auto drop counts as a move, so the idle counter starts again.
                                setAutoDropCount(0);
                                if (iskambilView1 instanceof OwnIskambilView) {
                                    ((OwnIskambilView) iskambilView1).simulateDropCardForOnline();
                                } else if (iskambilView1 instanceof OwnGommeliIskambilView) {
                                    ((OwnGommeliIskambilView) iskambilView1).simulateDropCardForOnline();
                                } else if (iskambilView1 instanceof CompetitorOpenIskambilView) {
                                    ((CompetitorOpenIskambilView) iskambilView1).simulateDropPartnerCardForOnline();
                                }
                            }

                        }
                    }
                }, 700);
            }
        }
    }

    // returns the index of the only playable card, or -1 if there is not exactly one
    protected int getAutoDropCardIndex(ArrayList<IskambilModel> cards) {
        ArrayList<Integer> suitableCards = findSuitableCards(cards);
        if (suitableCards == null || suitableCards.size() == 0) {
            return -1;
        } else {
            int count = 0;
            int index = -1;
            for (int i = 0; i < suitableCards.size(); i++) {

                if (suitableCards.get(i) > 0) {
                    count++;
                    index = i;
                }
            }
            if (count == 1) {
                return index;
            } else {
                return -1;
            }
        }

    }

    /**
     * Clears greyscale on every card view, in hand or not, undoing setCanNotDropCardsColor.
     */
    protected void clearCanNotDropCardsColor() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BaseIskambilView) {
                ((BaseIskambilView) getChildAt(i)).clearWhiteAndBlackSaturation();
            }
        }

    }

    /**
     * The listener runs before the dialog is dismissed, and exceptions from either step are
     * printed, not thrown.
     */
    public void dismissDialog() {
        try {
            if (onRankingDialogButtonClickListener != null) {
                onRankingDialogButtonClickListener.onClick();
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The filter adds bitmap filtering to every draw, which smooths scaled card bitmaps; a new
        // filter is made each frame.
        DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(drawFilter);
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Set again here because dispatchDraw draws the child card views, so they are filtered
        // too.
        DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(drawFilter);
        super.dispatchDraw(canvas);
    }
}
