/*
 * Runs an online four-seat card game mode in which trump is always spades: it deals a hand into
 * four Player objects, runs a bidding round, plays tricks, scores them, and at the end of each
 * hand and of the whole game shows a ranking dialog and awards profile points. Control passes from
 * initalizeGame through delayed steps to nextBid and setSelectedBid until tryBidIsOver ends
 * bidding; setTrumpCardType then calls startGame, which calls startNewMove. Each card played
 * arrives through postDropCard for the local seat or postDropCardSimulate for other seats; both
 * either pass the turn on or resolve the trick, and then call startNewMove, which checks for the
 * end of the hand and of the game. Shared state includes the players list, the relative turn,
 * handCount, the four running totals and one CountDownTimer. When that timer runs out, it bids or
 * plays a card for the local player. Handler delays order the screen updates, so several steps run
 * after the calling method has already returned.
 */
package com.obrilio.batak.kozmaca;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.OnlineBatakActivity;
import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.base.BaseIskambilView;
import com.obrilio.batak.base.BaseOnlineGameActivity;
import com.obrilio.batak.components.BidSelectionLayout;
import com.obrilio.batak.components.OwnIskambilView;
import com.obrilio.batak.components.RankingDialog;
import com.obrilio.batak.gameplay.BatakRules;
import com.obrilio.batak.gameplay.BidSelectionAI;
import com.obrilio.batak.gameplay.CardSelectionAI;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.model.Player;
import com.obrilio.batak.utils.PreferencesUtils;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;
import com.obrilio.batak.utils.Utils;

import java.util.ArrayList;

/**
 * Koz Maca için Oyun mantigi burda toplaniyor
 *
 * @see BaseBatakGame
 */
public class KozMacaGame extends BaseBatakGame {

    /**
     * 1. Turu ifade eder. Oyunda sira ilk olan kisi demektir.
     */
    public static final int FIRST_TURN = 0;

    /**
     * 2. Turu ifade eder. Oyunda sira ikinci olan kisi demektir.
     */
    public static final int SECOND_TURN = 1;

    /**
     * 3. Turu ifade eder. Oyunda sira ücüncü olan kisi demektir.
     */
    public static final int THIRD_TURN = 2;

    /**
     * 4. Turu ifade eder. Oyunda sira dördüncü olan kisi demektir.
     */
    public static final int FOUR_TURN = 3;

    /**
     * bir el için yapilan en az tur sayisini gösterir.
     */
    public static final int MIN_BID = 0;

    /**
     * Kept so that Player construction, preference reads, vibration and the AI helpers all receive
     * the same Context.
     */
    private Context context;
    /**
     * Holds the last bid layout opened by nextBid; nextBid does not open a second one while this
     * one is showing, and the bid timeout in restartTimer dismisses it.
     */
    private BidSelectionLayout bidSelectionLayout;

    /**
     * Scratch list that startGame refills from the four hands to look for duplicate cards and to
     * check the total card count.
     */
    ArrayList<IskambilModel> allCards = new ArrayList<>();
    /**
     * Countdown shared by the delayed runnables in checkHandOver and checkGameOver: it is set to 5
     * or 10, and each runnable lowers it once per second until it reaches 0.
     */
    int seconds = 10;
    /**
     * Kullanici bir teklif belirtince tekrardan teklif belirlememesi için kullanilir
     */
    private BidSelectionLayout.OnBidSelectedListener onBidSelectedListener = new BidSelectionLayout.OnBidSelectedListener() {

        // Runs for a manual bid and for the timer's automatic bid; autoDrop is true only on the
        // timer path.
        @Override
        public void onSelected(int bid, boolean autoDrop) {
            // Cancelling first stops a pending bid timeout from firing a second bid after this
            // one.
            cancelTimer(-1);

            // bidClicked lets only the first call per bidding turn through; nextBid clears it
            // before it opens the layout again.
            if (!bidClicked) {
                // A manual bid clears the auto-drop count, while an automatic bid leaves it as it
                // is so that restartTimer can raise it afterwards.
                if (!autoDrop) {
                    setAutoDropCount(0);
                }
                // Seat 0 is always the local player in relative terms, so the local bid is
                // recorded against FIRST_TURN.
                setRelativeTurn(FIRST_TURN);
                setSelectedBid(bid, true);
                bidClicked = true;
            }
        }
    };

    /**
     * Each constructor casts the inherited activity field once, so every later call through
     * onlineBatakActivity assumes the host is a BaseOnlineGameActivity; a cast to
     * OnlineBatakActivity is also made wherever the game needs that class's own methods.
     */
    public KozMacaGame(Context context) {
        super(context);
        this.context = context;
        onlineBatakActivity = (BaseOnlineGameActivity) activity;
    }

    public KozMacaGame(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        onlineBatakActivity = (BaseOnlineGameActivity) activity;
    }

    public KozMacaGame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        onlineBatakActivity = (BaseOnlineGameActivity) activity;
    }

    /**
     * Yeni eli hazirlar: el sayaci arttirilir, ekrandaki kartlar silinir, oyun degiskenleri sifirlanir,
     * kartlar oyunculara dagitilir ve kendi kartlarimiz ekrana eklenir.
     *
     * @see #resetObjects()
     */
    @Override
    public void initalizeGame(ArrayList<IskambilModel> iskambilModels, int myTurn) {
        // One analytics event is sent for every hand dealt.
        Tracker t = BatakApplication.getmTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory("Play")
                .setAction("El Sayısı")
                .setLabel("Koz Maça")
                .build());

        // A handCount of 0 means this is the first hand of a game, so the game-count event is sent
        // only once per game.
        if (handCount == 0) {
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("Play")
                    .setAction("Oyun Sayısı")
                    .setLabel("Koz Maça")
                    .build());


        }

        this.myTurn = myTurn;

        setGameResume(true);
        // The opening seat is handCount modulo TOTAL_PLAYER_COUNT, read before the increment below, so it moves one
        // seat per hand: the first hand opens at seat 0, the second at 1, the fifth at 0 again.
        setRelativeTurn(handCount % TOTAL_PLAYER_COUNT);
        // calculateRelativeTurn runs after the opener is set and before handCount is increased, so
        // it sees the opening seat for this hand.
        calculateRelativeTurn();
        ++handCount;

        // Order matters here: resetObjects empties players, and initializePlayers then adds four
        // new seats, so dealing must follow both calls.
        removeAllCardViews();
        createArrowsLayout();
        resetObjects();
        initializePlayers();
        // whoBid is set only after resetObjects, because resetObjects writes 0 into it.
        whoBid = relativeTurn;

        // The deck is built from the models passed in, then dealt round-robin; names and relative
        // seat order are then applied to the new players.
        cards = generateCards(iskambilModels);
        deliverCardsToPlayers();
        setNames();
        convertPlayersToRelative();

        // Kept as a final local so that the delayed runnable acts on this hand's opening seat even
        // if relativeTurn changes during the delay.
        final int startTurn = getRelativeTurn();
        // Two 500 ms steps follow: the first sorts and shows the local hand with the shuffle
        // sound, and the second tells the activity the step is finished and, if the local seat
        // opens, starts bidding.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // players can be cleared or still short while the delay runs, so this check
                // reports the state and returns instead of indexing seats 0 to 3.
                if (players.size() < TOTAL_PLAYER_COUNT) {
                    ((OnlineBatakActivity) onlineBatakActivity).setLogStatusToServer();
                    FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("initalizeGame oyun baslamadı oyuncu sayısı 4den az"));
                    return;
                }
                // Only seat 0's cards are sorted and added to the screen, since the other seats'
                // hands are not drawn face up here.
                players.get(0).setCards(sortCards(players.get(0).getCards()));

                if (PreferencesUtils.getPreferredSoundEffect(context)) {
                    activity.playShuffingSound();
                }
                players.get(0).addCardsToScreenForOnline(true);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (players.size() < TOTAL_PLAYER_COUNT) {
                            ((OnlineBatakActivity) onlineBatakActivity).setLogStatusToServer();
                            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("initalizeGame2 oyun baslamadı oyuncu sayısı 4den az"));
                            return;
                        }
                        onlineBatakActivity.onSimulateMessageFinished();
                        // Only a hand that opens at relative seat 0 starts bidding from here; for
                        // other openers, nextBid is not called by this method.
                        if (startTurn == 0) {
                            nextBid();
                        }
                    }
                }, 500);

            }
        }, 500);

    }

    @Override
    protected void startGame() {
        // Trump goes to every player first, and then own-card listeners are set, so that card play
        // can start once startNewMove is reached.
        passTrumpCardType();
        isTrumpSelected = true;
        setEventListenerForOwnCardViews();

        onlineBatakActivity.setTrumpImage(trumpCardType);

        // This check comes after the listeners and the trump image, but before any
        // players.get(0..3) call below.
        if (players.size() < TOTAL_PLAYER_COUNT) {
            ((OnlineBatakActivity) onlineBatakActivity).setLogStatusToServer();
            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("startGame oyun baslamadı oyuncu sayısı 4den az"));
            return;
        }
        /**
         * allCards icine tüm kartlari topluyorum, tekrarlayan kart var mi
         * ve boyutu 52 mi diye kontrol edip hatalari raporluyorum.
         */
        allCards.clear();
        // The four hands are joined in seat order to compare every pair of cards.
        allCards.addAll(players.get(0).getCards());
        allCards.addAll(players.get(1).getCards());
        allCards.addAll(players.get(2).getCards());
        allCards.addAll(players.get(3).getCards());

        // Every pair is compared once; with 52 cards that is 52*51/2 = 1326 checks. Each duplicate
        // pair found is logged and reported, and the loop does not stop early.
        for (int i = 0; i < allCards.size() - 1; i++) {
            for (int j = i + 1; j < allCards.size(); j++) {
                IskambilModel firstCard = allCards.get(i);
                IskambilModel secondCard = allCards.get(j);

                if (firstCard.number == secondCard.number && firstCard.type == secondCard.type) {
                    BatakApplication.errorLog("ONLINE BATAK", "aynı karttan iki tane var " + firstCard.type + " " + firstCard.number + "allCards size=" + allCards.size() + " roomtoken=" + ((OnlineBatakActivity) onlineBatakActivity).getRoom().getRoomToken());
                    ((OnlineBatakActivity) onlineBatakActivity).setLogStatusToServer();
                    FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("aynı karttan iki tane var  allCards size=" + allCards.size() + " roomtoken=" + ((OnlineBatakActivity) onlineBatakActivity).getRoom().getRoomToken()));
                }
            }
        }

        allCards.clear();
        allCards.addAll(players.get(0).getCards());
        allCards.addAll(players.get(1).getCards());
        allCards.addAll(players.get(2).getCards());
        allCards.addAll(players.get(3).getCards());

        // A total other than TOTAL_CARD_COUNT sets isCardsSizeTrue to false and is reported, but
        // the game still goes on to startNewMove.
        if (allCards.size() != TOTAL_CARD_COUNT) {
            isCardsSizeTrue = false;
            BatakApplication.errorLog("ONLINE BATAK", "allCards size=" + allCards.size());
            ((OnlineBatakActivity) onlineBatakActivity).setLogStatusToServer();
            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("allCards size=" + allCards.size() + " roomtoken=" + ((OnlineBatakActivity) onlineBatakActivity).getRoom().getRoomToken()));
        }


        startNewMove();
    }

    @Override
    public void resetObjects() {
        // The timer is cancelled before any state is cleared, so a pending timeout cannot act on
        // half-reset fields.
        cancelTimer(-1);

        isHandOver = false;
        countDownTimer = null;
        isBidSelected = false;
        isTrumpSelected = false;
        isTrumpSelectionLayoutOpened = false;
        bidClicked = false;
        trumpClicked = false;
        lastRemainingTime = 0;
        lastTimerType = -1;
        whoBid = 0;
        trumpCardType = 0;
        relativeTurnLastChangeFunction = -1;

        gameMode = KOZ_MACA;
        // Koz Maça'da koz her zaman maça
        trumpCardType = IskambilModel.SPADE;
        bid = 0;
        droppedCardsCount = 0;
        // Existing lists are emptied in place, and a new list is made only when the field is null,
        // so the same list objects are kept across hands.
        if (cards != null) {
            cards.clear();
        } else {
            cards = new ArrayList<>();
        }

        if (allDroppedCards != null) {
            allDroppedCards.clear();
        } else {
            allDroppedCards = new ArrayList<>();
        }

        if (players != null) {
            players.clear();
        } else {
            players = new ArrayList<>();
        }

        // Any exception from these two activity calls is printed and swallowed, so the reset still
        // reaches setAutoDropCount.
        try {
            onlineBatakActivity.clearTrumpImage();
            clearBids();
        } catch (Exception e) {
            e.printStackTrace();
        }

        setAutoDropCount(0);
    }

    @Override
    public void initializePlayers() {
        // Seats are created with indexes 0 to 3 in order; the rest of the class treats index 0 as
        // the local player's hand.
        Player player0 = new Player(context, this, 0);
        Player player1 = new Player(context, this, 1);
        Player player2 = new Player(context, this, 2);
        Player player3 = new Player(context, this, 3);
        players.add(player0);
        players.add(player1);
        players.add(player2);
        players.add(player3);

    }

    @Override
    public boolean deliverCardsToPlayers() {
        // With no deck, nothing is dealt and false is returned.
        if (cards == null) {
            return false;
        }
        // Cards are dealt round-robin: index i * TOTAL_PLAYER_COUNT + j goes to seat j. With 52 cards there are 13
        // rounds, and seat 1 gets indexes 1, 5, 9 and so on. Integer division leaves any remainder
        // undealt, e.g. 50 cards give 12 rounds and 48 dealt.
        for (int i = 0; i < cards.size() / TOTAL_PLAYER_COUNT; i++) {
            for (int j = 0; j < players.size(); j++) {
                players.get(j).addCard(cards.get(i * TOTAL_PLAYER_COUNT + j));
            }
        }

        // The return value is the result of hasAnyCardBiggerThanTen for seat 0 only; the other
        // hands are not checked.
        return players.get(0).hasAnyCardBiggerThanTen();
    }

    @Override
    public void passTrumpCardType() {
        // Every seat gets the same trump type; startGame calls this before card play is enabled.
        for (int i = 0; i < players.size(); i++) {
            players.get(i).setTrumpCradType(trumpCardType);
        }
    }

    @Override
    public void setSelectedBid(int bid, boolean needToSend) {

        // The bid is stored on the seat whose turn it is, shown on the arrows layout, and the
        // seat's decision is set to NOT_PASSED, which lowers findNotDecisionCount by one.
        players.get(getRelativeTurn()).setBid(bid);
        setBid(getRelativeTurn(), bid);

        arrowsLayout.setBids(getRelativeTurn(), "" + bid);
        players.get(getRelativeTurn()).setDecison(Player.NOT_PASSED);

        // Only bids made with needToSend true go through sendBidMessage; with false the bid is
        // recorded here only.
        if (needToSend) {
            onlineBatakActivity.sendBidMessage(bid, getRelativeTurn(), false);
        }


        // The turn moves on before nextBid runs. For example, after the local seat bids at seat 0,
        // the turn passes to seat 1, and nextBid finds three seats still undecided, so nothing
        // opens locally.
        nextRelativeTurn();
        arrowsLayout.nextArrow(getRelativeTurn());
        nextBid();
    }

    @Override
    public void postDropCardSimulate(final BaseIskambilView iskambilView, int playerTurn) {
        if (players.size() < TOTAL_PLAYER_COUNT) {
            ((OnlineBatakActivity) onlineBatakActivity).setLogStatusToServer();
            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("postDropCardSimulate oyun baslamadı oyuncu sayısı 4den az"));
            return;
        }
        BatakApplication.infoLog("ONLINE BATAK", "rakip hamlesi turn " + playerTurn + " type " + iskambilView.getIskambilModel().type + " number " + iskambilView.getIskambilModel().number);
        // A ViewGroup draws its children in index order. Moving the card view to index
        // dropCardCount - 1 stacks the cards of the trick in play order: for example, the third
        // card of a trick goes to index 2.
        int cardIndex = indexOfChild(iskambilView);
        int dropCardCount = getDropCardsCount();

        if (cardIndex > 0) {
            removeViewAt(cardIndex);
            addView(iskambilView, dropCardCount - 1);
        }

        // When the trick is complete, BatakRules picks the winner, the winner's point is added,
        // and the turn is set to -1, so no seat has the turn while the cards are cleared.
        if (dropCardCount == TOTAL_DROPPED_CARD_PER_HAND) {
            setRelativeTurn(BatakRules.whoWinsTheHand(trumpCardType, getDropCards()));
            calculateRelativeTurn();
            final int newRelativeTurn = relativeTurn;
            setPoint(getRelativeTurn());
            setRelativeTurn(-1);

            // After 500 ms the trick views are removed toward the winner; after a further 750 ms
            // the winner gets the turn and the next move starts.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeDroppedCardViews(newRelativeTurn);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The seat check is repeated because players may have been reset
                            // during the 1250 ms of delays.
                            if (players.size() < TOTAL_PLAYER_COUNT) {
                                return;
                            }
                            setRelativeTurn(newRelativeTurn);
                            startNewMove();
                            onlineBatakActivity.onSimulateMessageFinished();
                        }
                    }, 750);
                }
            }, 500);

        } else {
            // If the trick is not complete, the turn passes to the next seat and play continues at
            // once.
            nextRelativeTurn();
            startNewMove();
            onlineBatakActivity.onSimulateMessageFinished();
        }
    }

    @Override
    public void postDropCard(final BaseIskambilView iskambolView, final int playerTurn) {
        if (players.size() < TOTAL_PLAYER_COUNT) {
            ((OnlineBatakActivity) onlineBatakActivity).setLogStatusToServer();
            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("postDropCard removeDroppedCardViews oyun baslamadı oyuncu sayısı 4den az"));
            return;
        }
        BatakApplication.infoLog("ONLINE BATAK", "ben turn " + playerTurn + " type " + iskambolView.getIskambilModel().type + " number " + iskambolView.getIskambilModel().number);

        // Unplayable-card shading from this turn is cleared before the card is moved.
        clearCanNotDropCardsColor();
        int cardIndex = indexOfChild(iskambolView);
        int dropCardCount = getDropCardsCount();

        if (cardIndex > 0) {
            removeViewAt(cardIndex);
            addView(iskambolView, dropCardCount - 1);
        }

        if (dropCardCount == TOTAL_DROPPED_CARD_PER_HAND) {
            // newTurn is the raw winner index from BatakRules, before calculateRelativeTurn; this
            // raw value is the one sent in the move message.
            int newTurn = BatakRules.whoWinsTheHand(trumpCardType, getDropCards());
            setRelativeTurn(newTurn);
            calculateRelativeTurn();
            // Here the point is given before newRelativeTurn is captured, and both use the turn
            // after calculateRelativeTurn.
            setPoint(getRelativeTurn());
            final int newRelativeTurn = relativeTurn;
            setRelativeTurn(-1);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeDroppedCardViews(newRelativeTurn);

                    new Handler().postDelayed(new Runnable() {


                        @Override
                        public void run() {
                            if (players.size() < TOTAL_PLAYER_COUNT) {
                                return;
                            }
                            /**
                             * tüm oyuncularin elindeki kart sayisi ayni mi diye kontrol edip farkliysa raporluyorum
                             */
                            try {
                                // Every hand should have the same size after a trick; checking
                                // stops at the first mismatch, so at most one report is made per
                                // trick.
                                int cardSize = players.get(0).getCards().size();
                                for (int i = 1; i < players.size(); i++) {
                                    if (cardSize != players.get(i).getCards().size()) {
                                        ((OnlineBatakActivity) onlineBatakActivity).setLogStatusToServer();
                                        FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("kullanıcıların kagıt sayıları farklı whoBid=" + whoBid + " whoWin=" + newRelativeTurn + " indexes=0 ve " + i + " card sizes= " + players.get(0).getCards().size() + " ve " + players.get(i).getCards().size() + " roomtoken=" + ((OnlineBatakActivity) onlineBatakActivity).getRoom().getRoomToken()));
                                        BatakApplication.errorLog("ONLINE BATAK", "kullanıcıların kagıt sayıları farklı whoBid=" + whoBid + " whoWin=" + newRelativeTurn + " indexes=0 ve " + i + " card sizes= " + players.get(0).getCards().size() + " ve " + players.get(i).getCards().size() + " roomtoken=" + ((OnlineBatakActivity) onlineBatakActivity).getRoom().getRoomToken());
                                        break;
                                    }
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // When a trick is complete, the move message is sent only after the
                            // 1250 ms of delays, and it carries the winner. Mid-trick, the message
                            // is sent at once with -1 as the winner.
                            onlineBatakActivity.sendNewMoveMessageToAganist(iskambolView.getIskambilModel(), playerTurn, newTurn);
                            setRelativeTurn(newRelativeTurn);

                            startNewMove();
                        }
                    }, 750);
                }
            }, 500);

        } else {
            // -1 in place of a winner marks a card that does not complete the trick.
            onlineBatakActivity.sendNewMoveMessageToAganist(iskambolView.getIskambilModel(), playerTurn, -1);
            nextRelativeTurn();
            startNewMove();
        }

    }

    /**
     * Koz Maça'da koz her zaman maça oldugu icin gelen koz türü yok sayilir,
     * koz ekrana yazilir ve oyun akisi baslatilir.
     *
     * @param trumpCardType
     * @see #startGame()
     */
    @Override
    public void setTrumpCardType(int trumpCardType, boolean needToSend) {
        // The argument is ignored; trump is always SPADE, and startGame runs before the choice is
        // broadcast.
        this.trumpCardType = IskambilModel.SPADE;
        startGame();
        onlineBatakActivity.setTrumpImage(this.trumpCardType);

        // Only trump type and whoBid are broadcast, and only when needToSend is true.
        if (needToSend) {
            /**
             * burda kozu diger oyunculara gönderiyor.
             */
            onlineBatakActivity.sendTrumpCardTypeMessage(this.trumpCardType, whoBid);

        }

    }

    @Override
    public void restartTimer(final int timerType, final int timerTime) {
        // The type is stored before cancelling, and -1 asks only for a cancel, with no new timer.
        lastTimerType = timerType;
        cancelTimer(lastTimerType);

        if (lastTimerType == -1) {
            return;
        }
        // cancelTimer above dropped the old CountDownTimer, so one is built with this duration.
        // onFinish reads lastTimerType rather than timerType.
        if (countDownTimer == null) {
            // Ticks come every 1000 ms. In the tick calculation the cast binds before the
            // division, so 9400 ms left becomes 9400 / 1000 = 9 seconds.
            countDownTimer = new CountDownTimer(timerTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // A finished activity or a paused game stops the countdown, so nothing acts on
                    // a view that is gone.
                    if (activity == null || activity.isFinishing() || !isGameResume) {
                        Log.d("CANCEL TIMER", "7");
                        cancelTimer(-1);
                        return;
                    }

                    lastRemainingTime = (int) millisUntilFinished / 1000;
                    onlineBatakActivity.setRemaningTime(lastRemainingTime);

                    // Vibration happens when the whole seconds left equal 5, and only if the user
                    // preference allows it.
                    if (lastRemainingTime == 5) {
                        if (PreferencesUtils.getPreferredVibration(context)) {
                            Utils.vibrate(context);
                        }
                    }

                }

                @Override
                public void onFinish() {
                    if (activity == null || activity.isFinishing() || !isGameResume) {
                        Log.d("CANCEL TIMER", "8");
                        cancelTimer(-1);
                        return;
                    }

                    // On expiry the shown time goes back to the full duration, for example 15000
                    // ms shows 15.
                    onlineBatakActivity.setRemaningTime(timerTime / 1000);

                    // Without a connection, or when canSendMessage is false, the timeout does
                    // nothing further.
                    if (!Utils.checkConnection(context, true, isGameResume)) {

                        return;
                    }

                    if (!canSendMessage()) {

                        return;
                    }

                    // HAND_PLAY_TIMER_TYPE: kart atma sayaci, BID_SELECTION_TIMER_TYPE: teklif sayaci
                    if (lastTimerType == HAND_PLAY_TIMER_TYPE) {
                        // Auto-play needs trump chosen, the local turn, and a non-empty hand;
                        // otherwise the timer is simply cancelled.
                        if (isTrumpSelected && getRelativeTurn() == 0 && players.get(0).getCards() != null && players.get(0).getCards().size() != 0) {
                            // The first AI call also gets the players list; if it returns -1, the
                            // overload without the players list is tried.
                            int cardIndex = CardSelectionAI.selectBestOneForOnlineAutoDrop(context, getRelativeTurn(), trumpCardType, getDropCards(), players.get(0).getCards(), getAllDroppedCards(), getGameMode(), -1, getPlayers());
                            BaseIskambilView iskambolView;

                            if (cardIndex > -1) {
                                iskambolView = players.get(0).getSelectedIskambilView(cardIndex);
                            } else {
                                cardIndex = CardSelectionAI.selectBestOneForOnlineAutoDrop(context, getRelativeTurn(), trumpCardType, getDropCards(), players.get(0).getCards(), getAllDroppedCards(), getGameMode(), -1);
                                iskambolView = players.get(0).getSelectedIskambilView(cardIndex);
                            }
                            // The card is played only if its view is marked WILL_DROP_CARD and is
                            // an OwnIskambilView; the auto-drop count below is raised even when
                            // nothing was played.
                            if (iskambolView.getCardType() == BaseIskambilView.WILL_DROP_CARD && iskambolView != null && iskambolView instanceof OwnIskambilView) {
                                ((OwnIskambilView) iskambolView).simulateDropCardForOnline();
                            }


                            increaseAutoDropCount();
                        } else {
                            BatakApplication.infoLog("CANCEL TIMER", "0");
                            cancelTimer(-1);
                        }

                    } else if (lastTimerType == BID_SELECTION_TIMER_TYPE) {
                        // A bid timeout acts only while it is the local turn and bidding is not
                        // finished. The AI's estimate of tricks the hand can win goes through the
                        // listener with autoDrop true, and then the layout is closed.
                        if (getRelativeTurn() == 0 && !isBidSelected) {
                            if (onBidSelectedListener != null) {
                                int bid = BidSelectionAI.hopeHowManyHandYouCanWin(players.get(0).getCards());
                                onBidSelectedListener.onSelected(bid, true);
                            }
                            if (bidSelectionLayout != null) {
                                bidSelectionLayout.dismiss();
                            }
                            increaseAutoDropCount();

                        } else {
                            Log.d("CANCEL TIMER", "9");
                            cancelTimer(-1);
                        }

                    }
                }
            };
        }
        countDownTimer.start();
    }

    /**
     * index is a relative seat; one trick point is added, and the seat's total from getCompPoint
     * is shown.
     */
    private void setPoint(int index) {
        if (players.size() < TOTAL_PLAYER_COUNT) {
            return;
        }
        players.get(index).addPoint();
        onlineBatakActivity.setPoint(index, players.get(index).getCompPoint());
    }

    private void setBid(int turn, int selectedBid) {
        onlineBatakActivity.setBid(turn, selectedBid);
    }

    private void clearBids() {
        onlineBatakActivity.clearPointsAndBids();
    }

    /**
     * Tüm kartlar atildiysa eli bitirir, puanlari toplar ve yeni eli ya da oyun sonunu hazirlar.
     *
     * @return el bittiyse true
     */
    private boolean checkHandOver() {

        // isHandOver makes this run once per hand, after every card of the deck has been dropped.
        if (!isHandOver && allDroppedCards.size() == TOTAL_CARD_COUNT) {
            isHandOver = true;
            ((OnlineBatakActivity) onlineBatakActivity).resetGameFreezeTimer();
            Tracker t = BatakApplication.getmTracker();
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("Play")
                    .setAction("El Bitiş Sayısı")
                    .setLabel("Koz Maça")
                    .build());

            BatakApplication.infoLog("ONLINE_BATAK", "checkHandOver");
            cancelTimer(-1);
            isTrumpSelectionLayoutOpened = false;
            // Each seat's score for this hand comes from calculateCompPointForKozMaca and is added
            // to the running total of that seat, where seat 0 is the local player.
            int firstCompPoint = players.get(0).calculateCompPointForKozMaca();
            int secondCompPoint = players.get(1).calculateCompPointForKozMaca();
            int thirdCompPoint = players.get(2).calculateCompPointForKozMaca();
            int fourCompPoint = players.get(3).calculateCompPointForKozMaca();

            firstCompTotalPoint += firstCompPoint;
            secondCompTotalPoint += secondCompPoint;
            thirdCompTotalPoint += thirdCompPoint;
            fourCompTotalPoint += fourCompPoint;

            // On the last hand, and only while the application's adCount is below 10, an ad is
            // shown after 1 s; an ad show type of 4 picks showMaxAd, and any other value picks the
            // other ad method.
            if (handCount == totalhandCount && BatakApplication.getInstance().adCount < 10) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (ProfileInfoSharedPreferences.getAdShowType(context) == 4) {
                            ((OnlineBatakActivity) onlineBatakActivity).showMaxAd();
                        } else {
                            ((OnlineBatakActivity) onlineBatakActivity).showAdmobAd();
                        }
                        Tracker t = BatakApplication.getmTracker();
                        t.send(new HitBuilders.EventBuilder()
                                .setCategory("Game")
                                .setAction("Ads")
                                .setLabel("Online KozMaça Oyun Bitiş Ad")
                                .build());

                    }
                }, 1000);// 1 sec
            }
            // At game end, checkGameOver shows its own dialog and countdown, so the between-hand
            // steps below are skipped.
            if (checkGameOver()) {
                return true;
            }

            // Between hands there is a five-second countdown: the ranking dialog appears after 500
            // ms, and the runnable below updates the waiting text each second. This method does
            // not deal the next hand.
            seconds = 5;
            ((OnlineBatakActivity) onlineBatakActivity).reset(seconds);

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    onlineBatakActivity.sendNotification("Yeni El Başlıyor!");
                    ((OnlineBatakActivity) onlineBatakActivity).showCenterLoadingDialog("Oyuncular Bekleniyor...");
                    try {
                        dialog = RankingDialog.build(context, 0, 3, firstCompTotalPoint, playerNames.get(0), secondCompTotalPoint, playerNames.get(1), thirdCompTotalPoint, playerNames.get(2), fourCompTotalPoint, playerNames.get(3), totalhandCount, handCount, null, null, false, 0, 0, 0);
                        dialog.show();
                        removeAllCardViews();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);

            // The runnable reposts itself every 1000 ms, so seconds goes from 5 to 0 in five
            // steps; at 0 it loads ads, shows the waiting text, dismisses the dialog and stops
            // reposting.
            final Handler timerHandler = new Handler();
            Runnable timerRunnable = new Runnable() {
                @Override
                public void run() {
                    if (seconds == 0) {
                        ((OnlineBatakActivity) onlineBatakActivity).loadAds();
                        ((OnlineBatakActivity) onlineBatakActivity).showCenterLoadingDialog("Oyuncular Bekleniyor...");
                        try {
                            dismissDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        seconds--;
                        ((OnlineBatakActivity) onlineBatakActivity).showCenterLoadingDialog(seconds + " saniye sonra yeni el başlayacak!");

                        timerHandler.postDelayed(this, 1000);
                    }
                }
            };
            timerHandler.postDelayed(timerRunnable, 1000);


            ((OnlineBatakActivity) onlineBatakActivity).showCenterLoadingDialog(seconds + " saniye sonra yeni el başlayacak!");

            return true;
        }
        return false;
    }

    /**
     * Son el oynandiysa oyunu bitirir, siralamaya göre puan ve basarimlari verir.
     *
     * @return oyun bitmisse true donderir bitmemismisse false dondürür.
     */
    private boolean checkGameOver() {

        // The game ends when handCount reaches totalhandCount; rewards depend on how many
        // opponents finished strictly above the local player.
        if (handCount == totalhandCount) {
            Tracker t = BatakApplication.getmTracker();
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("Play")
                    .setAction("Oyun Bitiş Sayısı")
                    .setLabel("Koz Maça")
                    .build());
            BatakApplication.infoLog("ONLINE_BATAK", "checkGameOver");

            setGameResume(false);

            int orderOfMyPoint = getPointOrder();
            int point = 0;
            int strikes = 0;
            int strikeFinishPoint = 0;
            int total = 0;

            // FOUR_TURN (3) means all three opponents scored more, which counts as a loss and
            // resets the win streak.
            if (orderOfMyPoint == FOUR_TURN) {
                ProfileInfoSharedPreferences.setStrikeCount(context, 0);
                activity.incrementPlayerEvent(activity.getString(R.string.lost_event));
            } else {
                activity.incrementPlayerEvent(activity.getString(R.string.won_event));
                if (orderOfMyPoint == FIRST_TURN) {
                    // A first place adds one to the stored streak. For example, a streak of 2
                    // becomes 3, which earns 15 bonus points, for a total of 5 + 15 = 20. A streak
                    // of 10 earns 100 bonus points, and the streak is then saved as 0. Other
                    // streak values such as 4 earn no bonus but are still saved.
                    strikes = ProfileInfoSharedPreferences.getStrikeCount(context) + 1;
                    if (strikes == 3) {
                        strikeFinishPoint = 15;
                        activity.unlockAchivement(activity.getString(R.string.strike_3));
                    } else if (strikes == 5) {
                        strikeFinishPoint = 40;
                        activity.unlockAchivement(activity.getString(R.string.strike_5));
                    } else if (strikes == 10) {
                        strikeFinishPoint = 100;
                        activity.unlockAchivement(activity.getString(R.string.strike_10));
                        // 10'luk seriden sonra seri sifirdan baslar
                        strikes = 0;
                    }

                    ProfileInfoSharedPreferences.setStrikeCount(context, strikes);
                    point = 5;
                } else if (orderOfMyPoint == SECOND_TURN) {
                    ProfileInfoSharedPreferences.setStrikeCount(context, 0);
                    point = 2;
                } else {
                    ProfileInfoSharedPreferences.setStrikeCount(context, 0);
                    point = 1;
                }
                total = point + strikeFinishPoint;
                if (total > 0) {
                    activity.addPlayerPoint(total);
                }

            }

            activity.revealBonusAchivements();

            seconds = 10;
            ((OnlineBatakActivity) onlineBatakActivity).reset(seconds);

            // The delayed dialog reads these locals, so it shows the handCount and totals from
            // before resetAllObjects runs.
            int tmpHandCount = handCount;
            int tmpFirstCompPoint = firstCompTotalPoint;
            int tmpSecondCompPoint = secondCompTotalPoint;
            int tmpThirdCompPoint = thirdCompTotalPoint;
            int tmpFourCompPoint = fourCompTotalPoint;
            resetAllObjects();


            final int tmpPoint = point;
            final int tmpStrikePoint = strikeFinishPoint;
            final int tmpTotal = total;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        onlineBatakActivity.sendNotification("Oyun Bitti!");
                        ((OnlineBatakActivity) onlineBatakActivity).showCenterLoadingDialog("Oyuncular Bekleniyor...");
                        // Unlike the between-hand dialog, this one is built with type 1, with the
                        // button click listener, and with the awarded points.
                        dialog = RankingDialog.build(context, 1, 3, tmpFirstCompPoint, playerNames.get(0), tmpSecondCompPoint, playerNames.get(1), tmpThirdCompPoint, playerNames.get(2), tmpFourCompPoint, playerNames.get(3), totalhandCount, tmpHandCount, null, onRankingDialogButtonClickListener, false, tmpPoint, tmpStrikePoint, tmpTotal);
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);

            // Same reposting pattern as between hands, but counting from 10 and showing new-game
            // text.
            final Handler timerHandler = new Handler();
            Runnable timerRunnable = new Runnable() {
                @Override
                public void run() {
                    if (seconds == 0) {
                        ((OnlineBatakActivity) onlineBatakActivity).loadAds();
                        ((OnlineBatakActivity) onlineBatakActivity).showCenterLoadingDialog("Oyuncular Bekleniyor...");

                        try {
                            dismissDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        seconds--;
                        ((OnlineBatakActivity) onlineBatakActivity).showCenterLoadingDialog(seconds + " saniye sonra yeni oyun başlayacak!");
                        timerHandler.postDelayed(this, 1000);
                    }
                }
            };
            timerHandler.postDelayed(timerRunnable, 1000);


            ((OnlineBatakActivity) onlineBatakActivity).showCenterLoadingDialog(seconds + " saniye sonra yeni oyun başlayacak!");
            return true;
        }
        return false;
    }

    /**
     * Every move starts here: the end-of-hand check comes first. For other seats only the arrow
     * moves, and the local seat gets listeners, shading, auto-drop handling and the play timer.
     */
    private void startNewMove() {
        if (checkHandOver()) {
            return;
        }
        arrowsLayout.nextArrow(getRelativeTurn());
        if (getRelativeTurn() == 0) {
            ((OnlineBatakActivity) onlineBatakActivity).resetGameFreezeTimer();
            setEventListenerForOwnCardViews();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The turn is checked again after 750 ms, so the sound does not play if the
                    // turn has moved on.
                    if (getRelativeTurn() == 0) {
                        if (PreferencesUtils.getPreferredSoundEffect(context)) {
                            onlineBatakActivity.playYourTurnSound();
                        }
                    }
                }
            }, 750);

            setCanNotDropCardsColor(players.get(0).getCards());
            performAutoDropCard();
            // HAND_PLAY_TIMER_TYPE is the card-play countdown; when it ends, CardSelectionAI picks the
            // card.
            restartTimer(HAND_PLAY_TIMER_TYPE, handTime);

            BatakApplication.infoLog("ONLINE BATAK", "el sırası bende");
            onlineBatakActivity.sendNotification("El sırası sizde!");
        }
    }


    /**
     * henüz teklif vermemis oyuncularin sayisini bulur
     *
     * @return -- kac kisi karar vermemis onu donderir
     */
    private int findNotDecisionCount() {
        // Counts seats whose decision is still NOT_DECIDED; each bid recorded by setSelectedBid
        // sets that seat to NOT_PASSED.
        int notDecidedCount = 0;
        for (int i = 0; i < players.size(); i++) {
            // A decision of NOT_DECIDED means the seat has not bid yet; setSelectedBid sets it to NOT_PASSED.
            if (players.get(i).getDecison() == Player.NOT_DECIDED) {
                ++notDecidedCount;
            }
        }
        return notDecidedCount;
    }

    /**
     * Bidding ends when no seat is undecided. whoBid holds the seat that opened bidding, set in
     * initalizeGame, and only when that seat is 0 does this device fix spades, broadcast the
     * trump, shade unplayable cards and start the play timer.
     */
    private boolean tryBidIsOver() {
        if (findNotDecisionCount() == 0) {
            arrowsLayout.goneBidTexts();
            arrowsLayout.nextArrow(getRelativeTurn());
            if (whoBid == 0) {
                ((OnlineBatakActivity) onlineBatakActivity).resetGameFreezeTimer();
                setTrumpCardType(IskambilModel.SPADE, true);

                setCanNotDropCardsColor(players.get(0).getCards());
                restartTimer(HAND_PLAY_TIMER_TYPE, handTime);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * When bidding is over, isBidSelected is set, which also stops the bid timeout from acting.
     * Otherwise the bid layout is opened only on the local turn and only if none is showing
     * already.
     */
    private void nextBid() {

        if (tryBidIsOver()) {
            isBidSelected = true;
        } else {
            if (getRelativeTurn() == 0) {
                ((OnlineBatakActivity) onlineBatakActivity).resetGameFreezeTimer();
                if (bidSelectionLayout != null && bidSelectionLayout.isShow()) {
                    return;
                }
                // Cleared so that the listener accepts exactly one bid from the layout opened
                // below.
                bidClicked = false;
                if (PreferencesUtils.getPreferredSoundEffect(context)) {
                    onlineBatakActivity.playYourTurnSound();
                }

                // A new layout is made for each local bidding turn and is stored so that the
                // timeout can dismiss it.
                bidSelectionLayout = new BidSelectionLayout(context, onBidSelectedListener, this, -1, BidSelectionLayout.KOZ_MACA_TYPE);
                bidSelectionLayout.show();

                // BID_SELECTION_TIMER_TYPE is the bid countdown; when it ends, BidSelectionAI picks the bid.
                restartTimer(BID_SELECTION_TIMER_TYPE, handTime);
                onlineBatakActivity.sendNotification("El sırası sizde!");
            }
        }
    }

    /**
     * kendi puanimizin digerlerine göre durumunu bildirir
     *
     * @return bizden fazla puani olan oyuncu sayisi
     */
    private int getPointOrder() {
        // Counts opponents with a strictly higher total, so ties rank in the local player's
        // favour: for example, a total of 10 against 10, 10 and 5 gives 0, which is first place.
        ArrayList<Integer> otherPoints = new ArrayList<>();
        int myPoint = firstCompTotalPoint;
        otherPoints.add(secondCompTotalPoint);
        otherPoints.add(thirdCompTotalPoint);
        otherPoints.add(fourCompTotalPoint);

        int count = 0;
        for (int i = 0; i < otherPoints.size(); i++) {
            if (myPoint < otherPoints.get(i)) {
                count++;
            }
        }
        return count;
    }

}
