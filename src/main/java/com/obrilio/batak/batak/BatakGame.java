/*
 * Runs the client side of an online four-player Batak table: it deals a hand, runs the bidding,
 * the trump choice and the tricks, and then scores each hand and the whole game. initalizeGame
 * resets state, deals, and calls nextBid, which loops through setSelectedBid and tryBidIsOver
 * until a bidder is fixed. The bidder's trump goes through setTrumpCardType into startGame, which
 * checks the deal and calls startNewMove. Each card then passes through postDropCard, for the
 * local player and sent to the others, or postDropCardSimulate, for a received move; both settle
 * tricks and call startNewMove again, which ends hands through checkHandOver and checkGameOver.
 * Relative turn 0 is always the local player, and a single CountDownTimer tagged by lastTimerType
 * stands in for that player on timeout.
 */
package com.obrilio.batak.batak;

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
import com.obrilio.batak.components.TrumpSelectLayout;
import com.obrilio.batak.gameplay.BatakRules;
import com.obrilio.batak.gameplay.BidSelectionAI;
import com.obrilio.batak.gameplay.CardSelectionAI;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.model.Player;
import com.obrilio.batak.utils.PreferencesUtils;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;
import com.obrilio.batak.utils.Utils;

import java.util.ArrayList;

public class BatakGame extends BaseBatakGame {

    /**
     * Relative turn indices; FIRST_TURN (0) is the local player's seat in every turn check of this
     * class.
     */
    public static final int FIRST_TURN = 0;
    public static final int SECOND_TURN = 1;
    public static final int THIRD_TURN = 2;
    public static final int FOUR_TURN = 3;
    /**
     * Lowest bid, restored by resetObjects and forced as the contract when all four players pass.
     */
    public static final int MIN_BID = 4;


    /**
     * Scratch list that startGame fills with every player's cards to check the deal for duplicates
     * and size; it is cleared and refilled before each check.
     */
    ArrayList<IskambilModel> allCards = new ArrayList<>();
    /**
     * Countdown in seconds shared by the between-hands and end-of-game countdowns; each one sets
     * it, hands it to the activity's reset, then a repeating runnable decrements it.
     */
    int seconds = 10;

    private Context context;

    /**
     * Each constructor keeps the context for preferences, players and dialogs, and views the base
     * class's activity as the online activity that every network message and score update goes
     * through.
     */
    public BatakGame(Context context) {
        super(context);
        this.context = context;
        onlineBatakActivity = (BaseOnlineGameActivity) activity;
    }

    public BatakGame(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        onlineBatakActivity = (BaseOnlineGameActivity) activity;
    }

    public BatakGame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        onlineBatakActivity = (BaseOnlineGameActivity) activity;
    }

    /**
     * Starts a new hand with the card list received for this table. The order matters: turn is set
     * from handCount before it is incremented, the state is reset before players are created, and
     * cards are dealt before names are set and players are converted to relative seats.
     */
    @Override
    public void initalizeGame(final ArrayList<IskambilModel> newCards, int myTurn) {
        BatakApplication.infoLog("BATAKGAME", "initalizeGame");

        Tracker t = BatakApplication.getmTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory("Play")
                .setAction("El Sayısı")
                .setLabel("Tekli Batak")
                .build());

        // The game-count event is sent only for the first hand of a game, when handCount is still
        // 0.
        if (handCount == 0) {
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("Play")
                    .setAction("Oyun Sayısı")
                    .setLabel("Tekli Batak")
                    .build());
        }

        this.myTurn = myTurn;
        setGameResume(true);


        relativeTurnLastChangeFunction = 0;
        // The starting seat rotates with the hand number: handCount 0 gives turn 0 and handCount 5
        // gives turn 1, because the increment happens below.
        setRelativeTurn(handCount % 4); //0,1,2,3 sırasyla döner
        calculateRelativeTurn();


        handCount++;
        removeAllCardViews();
        createArrowsLayout();
        resetObjects();
        initializePlayers();
        cards = generateCards(newCards);
        deliverCardsToPlayers();
        setNames();
        convertPlayersToRelative();
        // The starting turn is captured now, because the delayed runnables run after other code
        // may have changed the relative turn.
        final int startTurn = getRelativeTurn();


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Leaves the delayed step if the players list has fewer than TOTAL_PLAYER_COUNT
                // entries, as happens after resetObjects clears it before the runnable fires; the
                // same guard appears in every delayed or message-driven step below.
                if (players.size() < TOTAL_PLAYER_COUNT) {
                    return;
                }

                players.get(0).setCards(sortCards(players.get(0).getCards()));

                if (PreferencesUtils.getPreferredSoundEffect(context))
                    activity.playShuffingSound();
                // Only the local player's sorted hand is laid out here, 500 ms after dealing, and
                // the activity is told the simulated deal is done 500 ms later.
                players.get(0).addCardsToScreenForOnline(true);


                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (players.size() < TOTAL_PLAYER_COUNT) {
                            return;
                        }

                        onlineBatakActivity.onSimulateMessageFinished();


                        // Only when the local player opens does bidding start here; for any other
                        // starting seat, nextBid is not called from this method.
                        if (startTurn == FIRST_TURN /* 0 */)
                            nextBid();
                    }
                }, 500);
            }
        }, 500);
    }


    /**
     * Applies the chosen trump and starts trick play. It also checks that the combined hands
     * contain no card twice and that they add up to TOTAL_CARD_COUNT, and reports any mismatch to
     * the server status log and to Crashlytics with the room token.
     */
    protected void startGame() {

        BatakApplication.infoLog("BATAKGAME", "startGame");

        passTrumpCardType();
        isTrumpSelected = true;

        setEventListenerForOwnCardViews();


        onlineBatakActivity.setTrumpImage(trumpCardType);


        // This guard comes after the trump image and card listeners are set, so those still run
        // when players were cleared.
        if (players.size() < TOTAL_PLAYER_COUNT) {
            return;
        }

        allCards.clear();
        allCards.addAll(players.get(0).getCards());
        allCards.addAll(players.get(1).getCards());
        allCards.addAll(players.get(2).getCards());
        allCards.addAll(players.get(3).getCards());


        // Compares every pair once, with j always after i. With 52 cards this is 1326 comparisons,
        // and each equal number-and-type pair is reported separately.
        for (int i = 0; i < allCards.size() - 1; i++) {
            for (int j = i + 1; j < allCards.size(); j++) {
                IskambilModel iskambilModel = allCards.get(i);
                IskambilModel iskambilModel2 = allCards.get(j);

                //aynı karttan iki tane varmı diye kontrol ediliyor
                if (iskambilModel.number == iskambilModel2.number &&
                        iskambilModel.type == iskambilModel2.type) {
                    ((OnlineBatakActivity) onlineBatakActivity).setLogStatusToServer();
                    FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("aynı karttan iki tane var " + " allCards size=" + allCards.size() + " roomtoken=" + ((OnlineBatakActivity) onlineBatakActivity).getRoom().getRoomToken()));
                }
            }
        }


        // The list is rebuilt from the players' hands for the size check, independently of the
        // duplicate pass.
        allCards.clear();
        allCards.addAll(players.get(0).getCards());
        allCards.addAll(players.get(1).getCards());
        allCards.addAll(players.get(2).getCards());
        allCards.addAll(players.get(3).getCards());


        //kartlar toplanıyor ve yeni liste 52 kart olduğu kontrol ediliyor....
        if (allCards.size() != TOTAL_CARD_COUNT) {
            // Only the card-count check clears isCardsSizeTrue; a duplicate found above is
            // reported but leaves this flag alone.
            isCardsSizeTrue = false;
            BatakApplication.errorLog("ONLINE BATAK", "allCards size=" + allCards.size());
            ((OnlineBatakActivity) onlineBatakActivity).setLogStatusToServer();
            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("allCards size=" + allCards.size() + " roomtoken=" + ((OnlineBatakActivity) onlineBatakActivity).getRoom().getRoomToken()));
        }

        startNewMove();
    }


/****************************************************** INIT **********************************************************/


    public void resetObjects() {

        BatakApplication.infoLog("BATAKGAME", "resetObjects");

        // Any running timer is cancelled first, and countDownTimer is then nulled so that
        // restartTimer builds a fresh timer with the new duration.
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
        // relativeTurnLastChangeFunction records which code path last changed the turn; each call
        // site in this class writes its own number, and -1 marks a reset.
        relativeTurnLastChangeFunction = -1;

        gameMode = SINGLE_MODE;
        bid = MIN_BID;
        droppedCardsCount = 0;


        // The lists are cleared in place when they exist, so any other holder of the same list
        // objects sees them emptied.
        if (cards != null) cards.clear();
        else cards = new ArrayList<>();


        if (allDroppedCards != null) allDroppedCards.clear();
        else allDroppedCards = new ArrayList<>();


        if (players != null) players.clear();
        else players = new ArrayList<>();


        // Failures while clearing the trump image or the bid display are only printed, so the
        // reset still reaches setAutoDropCount.
        try {
            onlineBatakActivity.clearTrumpImage();
            clearBids();
        } catch (Exception e) {
            e.printStackTrace();
        }

        setAutoDropCount(0);
    }


    /**
     * Creates four players with indices 0 to 3 in order, so list position equals player index in
     * every players.get call.
     */
    public void initializePlayers() {

        BatakApplication.infoLog("BATAKGAME", "initializePlayers");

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

        BatakApplication.infoLog("BATAKGAME", "deliverCardsToPlayers");

        if (cards == null) return false;

        //objeye kartlar dağıtılıyor....
        for (int j = 0; j < cards.size() / 4; j++) {
            for (int i = 0; i < players.size(); i++) {
                players.get(i).addCard(cards.get(i + j * 4));
            }
        }

        return players.get(0).hasAnyCardBiggerThanTen();
    }


    /**
     * Every player must hold the trump type before trick play, since startGame calls this before
     * enabling card listeners.
     */
    public void passTrumpCardType() {

        BatakApplication.infoLog("BATAKGAME", "passTrumpCardType");

        for (int i = 0; i < players.size(); i++) {
            players.get(i).setTrumpCradType(trumpCardType);
        }
    }


    /**
     * Records one bid decision for the current relative turn and then moves on. The caller must
     * already have set the relative turn to the deciding seat; the local listener sets it to 0
     * before calling.
     */
    public void setSelectedBid(int selectedNumber, boolean isSend) {

        BatakApplication.infoLog("BATAKGAME", "setSelectedBid");

        // A selected number of 0 means pass. Decision NOT_PASSED marks a bid, PASSED a pass, and
        // NOT_DECIDED still waiting, as the counters below read them.
        if (selectedNumber != 0) {
            // A non-zero bid makes this seat the current high bidder, overwriting whoBid and bid.
            this.whoBid = getRelativeTurn();
            this.bid = selectedNumber;
            arrowsLayout.setBids(getRelativeTurn(), selectedNumber + "");
            players.get(getRelativeTurn()).setDecison(Player.NOT_PASSED);
        } else {
            players.get(getRelativeTurn()).setDecison(Player.PASSED);
            arrowsLayout.setBids(getRelativeTurn(), "Pas");
        }


        // isOwnTurnWonBids is evaluated before the turn advances, so the message says whether this
        // bid already ends the bidding in the local player's favour.
        if (isSend)
            onlineBatakActivity.sendBidMessage(selectedNumber, getRelativeTurn(), isOwnTurnWonBids());


        relativeTurnLastChangeFunction = 8;
        // The turn advances before nextBid, which is why tryBidIsOver treats the previous turn as
        // the bidder of a maximum bid.
        nextRelativeTurn();
        nextBid();
    }

    /**
     * Current bid selection layout; nextBid keeps it to avoid opening a second one and the bid
     * timeout dismisses it.
     */
    private BidSelectionLayout bidSelectionLayout;
    /**
     * Handles a bid or pass from the local layout or from the timeout. bidClicked lets only the
     * first call through; nextBid clears it when it opens the next selection.
     */
    private BidSelectionLayout.OnBidSelectedListener onBidSelectedListener = new BidSelectionLayout.OnBidSelectedListener() {
        @Override
        public void onSelected(int number, boolean autoSelected) {

            cancelTimer(-1);

            if (!bidClicked) {

                // The timeout path calls this with autoSelected true, so only other callers reset the
                // auto-drop count.
                if (!autoSelected) setAutoDropCount(0);

                relativeTurnLastChangeFunction = 11;
                // The local player always sits at relative turn 0, so the turn is forced there
                // before the bid is recorded.
                setRelativeTurn(0);
                setSelectedBid(number, true);
                bidClicked = true;
            }
        }
    };


    /**
     * Handles the local trump choice. Like the bid listener, trumpClicked makes a tap and a
     * timeout count only once, and an automatic choice leaves the auto-drop count unchanged.
     */
    private TrumpSelectLayout.OnTrumpSelectedListener onTrumpSelectedListener = new TrumpSelectLayout.OnTrumpSelectedListener() {
        @Override
        public void onSelected(int selectedNumber, boolean autoSelected) {

            cancelTimer(-1);

            if (!trumpClicked) {

                if (!autoSelected) setAutoDropCount(0);

                relativeTurnLastChangeFunction = 10;
                // Trump is chosen by the bidder, so the turn is set to whoBid before
                // setTrumpCardType starts the game from that seat.
                setRelativeTurn(whoBid);
                setTrumpCardType(selectedNumber, true);
                trumpClicked = true;

                // When the local player leads, unplayable cards are marked and the hand-play timer
                // is started with handTime.
                if (getRelativeTurn() == 0) {

                    setCanNotDropCardsColor(players.get(0).getCards());

                    restartTimer(HAND_PLAY_TIMER_TYPE, handTime);
                }
            }
        }
    };


    @Override
    public void postDropCardSimulate(final BaseIskambilView baseIskambilView, int turn) {

        if (players.size() < TOTAL_PLAYER_COUNT) {
            return;
        }

        BatakApplication.infoLog("ONLINE BATAK", "rakip hamlesi turn " + turn + " type " + baseIskambilView.getIskambilModel().type + " number " + baseIskambilView.getIskambilModel().number);

        // The dropped card view moves to the child position just behind the other dropped cards:
        // with three cards on the table, it goes to index 2. A view at index 0 or absent is left
        // in place.
        final int index = this.indexOfChild(baseIskambilView);
        final int droppedCardsViewCount = getDropCardsCount();


        if (index > 0) {
            //önce eleman aktif tekrar eklenerek arrayların çakışmasının önüne geçildi
            removeViewAt(index);
            addView(baseIskambilView, droppedCardsViewCount - 1);
        }


        // A full trick is scored by BatakRules against the trump type, and the winner's point is
        // added at once; the turn then stays at -1 during the 500 ms and 750 ms animations, so no
        // seat can act.
        if (droppedCardsViewCount == TOTAL_DROPPED_CARD_PER_HAND) {
            int whoWin = BatakRules.whoWinsTheHand(trumpCardType, getDropCards());
            setRelativeTurn(whoWin);
            calculateRelativeTurn(); //absolute sıralama değişecek

            final int win = this.relativeTurn;
            setPoint(win);

            relativeTurnLastChangeFunction = 5;
            setRelativeTurn(-1);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    removeDroppedCardViews(win);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (players.size() < TOTAL_PLAYER_COUNT) {
                                return;
                            }

                            relativeTurnLastChangeFunction = 6;
                            setRelativeTurn(win);
                            // The trick winner leads the next trick, and startNewMove also checks
                            // whether the hand is over.
                            startNewMove();

                            onlineBatakActivity.onSimulateMessageFinished();
                        }
                    }, 750);
                }
            }, 500);
        } else {
            // Mid-trick, the turn passes to the next seat and the activity is released right away.
            relativeTurnLastChangeFunction = 7;
            nextRelativeTurn();
            startNewMove();

            onlineBatakActivity.onSimulateMessageFinished();
        }
    }

    @Override
    public void postDropCard(final BaseIskambilView baseIskambilView, final int turn) {

        if (players.size() < TOTAL_PLAYER_COUNT) {
            return;
        }

        BatakApplication.infoLog("ONLINE BATAK", "ben turn " + turn + " type " + baseIskambilView.getIskambilModel().type + " number " + baseIskambilView.getIskambilModel().number);


        // The unplayable-card highlight is removed as soon as a card is played, since it only
        // applies during the local turn.
        clearCanNotDropCardsColor();

        final int index = this.indexOfChild(baseIskambilView);
        final int droppedCardsViewCount = getDropCardsCount();


        if (index > 0) {
            //önce eleman aktif tekrar eklenerek arrayların çakışmasının önüne geçildi
            removeViewAt(index);
            addView(baseIskambilView, droppedCardsViewCount - 1);
        }


        if (droppedCardsViewCount == TOTAL_DROPPED_CARD_PER_HAND) { //count 4 olduğunda

            final int whoWin = BatakRules.whoWinsTheHand(trumpCardType, getDropCards());

            setRelativeTurn(whoWin);
            calculateRelativeTurn();
            // For the local path, the point goes to getRelativeTurn() after calculateRelativeTurn,
            // and that same value becomes the winner used below.
            setPoint(getRelativeTurn());

            final int win = this.relativeTurn;
            setRelativeTurn(-1); //tekrar -1 yapıldı çünkü bu şuan sadece droppedcards içindeyiz

            relativeTurnLastChangeFunction = 1;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    removeDroppedCardViews(win);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (players.size() < TOTAL_PLAYER_COUNT) {
                                return;
                            }

                            // After a full trick, every player should hold as many cards as the
                            // local player. Only the first mismatch is reported, because of the
                            // break, and any exception in the check is printed and does not stop
                            // the move.
                            try {

                                //oluşan oyunda kullanıcının kaçar kart gönderdiği kontrol ediliyor
                                int ownCardCount = players.get(0).getCards().size();
                                for (int i = 1; i < players.size(); i++) {
                                    if (ownCardCount != players.get(i).getCards().size()) {
                                        ((OnlineBatakActivity) onlineBatakActivity).setLogStatusToServer();
                                        FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException(
                                                "kullanıcıların kagıt sayıları farklı " +
                                                        "whoBid=" + whoBid +
                                                        " whoWin=" + win +
                                                        " indexes=0 ve " + i +
                                                        " card sizes= " + players.get(0).getCards().size() + " ve " + players.get(i).getCards().size() +
                                                        " roomtoken=" + ((OnlineBatakActivity) onlineBatakActivity).getRoom().getRoomToken()));
                                        BatakApplication.errorLog("ONLINE BATAK", "kullanıcıların kagıt sayıları farklı whoBid=" + whoBid + " whoWin=" + win + " indexes=0 ve " + i + " card sizes= " + players.get(0).getCards().size() + " ve " + players.get(i).getCards().size() + " roomtoken=" + ((OnlineBatakActivity) onlineBatakActivity).getRoom().getRoomToken());
                                        break;
                                    }
                                }

                            } catch (Exception ignore) {
                                ignore.printStackTrace();
                            }


                            //online mesaj gönderiliyor
                            onlineBatakActivity.sendNewMoveMessageToAganist(baseIskambilView.getIskambilModel(), turn, whoWin);


                            relativeTurnLastChangeFunction = 3;
                            setRelativeTurn(win);
                            startNewMove();
                        }
                    }, 750);
                }
            }, 500);
        } else {


            //online mesaj gönderiliyor
            onlineBatakActivity.sendNewMoveMessageToAganist(baseIskambilView.getIskambilModel(), turn, -1);

            relativeTurnLastChangeFunction = 4;
            nextRelativeTurn();
            startNewMove();
        }
    }


    @Override
    public void setTrumpCardType(int selectedTrumpCardType, boolean isSend) {

        BatakApplication.infoLog("BATAKGAME", "setTrumpCardType");

        this.trumpCardType = selectedTrumpCardType;
        startGame();
        onlineBatakActivity.setTrumpImage(selectedTrumpCardType);

        if (isSend) onlineBatakActivity.sendTrumpCardTypeMessage(selectedTrumpCardType, whoBid);
    }


    /**
     * Starts a countdown of millisInFuture milliseconds for one decision type. When it expires, it
     * makes the decision for the local player: it auto-plays a card, passes a bid, or picks trump.
     * Passing -1 as the type only cancels the timer.
     */
    public void restartTimer(int type, final int millisInFuture) {

        this.lastTimerType = type;

        // The type is stored before cancelling because onFinish reads lastTimerType when it fires,
        // not the type the timer was built with.
        cancelTimer(lastTimerType);

        if (lastTimerType == -1) {
            return;
        }

        // cancelTimer above dropped the old timer, so one is built with this duration, while
        // onFinish reads lastTimerType when it fires.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(millisInFuture, 1000) {

                public void onTick(long millisUntilFinished) {

                    // Each tick, remaining time is shown only while the activity is alive and the
                    // game is running; otherwise the timer cancels itself.
                    if (activity != null && !activity.isFinishing() && isGameResume) {

                        // The long is cast to int before dividing, so 5400 ms left shows 5, and
                        // only the tick that lands on 5 triggers the optional vibration.
                        lastRemainingTime = (int) millisUntilFinished / 1000;
                        onlineBatakActivity.setRemaningTime(lastRemainingTime);

                        if (lastRemainingTime == 5 && PreferencesUtils.getPreferredVibration(context)) {
                            Utils.vibrate(context);
                        }
                    } else {
                        BatakApplication.infoLog("CANCEL TIMER", "7");
                        cancelTimer(-1);
                    }
                }

                public void onFinish() {

                    if (activity != null && !activity.isFinishing() && isGameResume) {

                        // The display is reset to the full duration, so 10000 ms shows 10 again
                        // for the next timer.
                        onlineBatakActivity.setRemaningTime(millisInFuture / 1000);

                        //internet yoksa return
                        if (!Utils.checkConnection(context, true, isGameResume)) {
                            return;
                        }

                        //mesaj gönderilmeyecekse buradan çık....
                        if (!canSendMessage()) {
                            return;
                        }

                        if (lastTimerType == HAND_PLAY_TIMER_TYPE) {

                            // Auto-play only happens once trump is set, on the local turn, with at
                            // least one card left; otherwise the timer is dropped.
                            if (!isTrumpSelected || getRelativeTurn() != FIRST_TURN || players.get(0).getCards() == null || players.get(0).getCards().size() == 0) {
                                BatakApplication.infoLog("CANCEL TIMER", "0");
                                cancelTimer(-1);
                                return;
                            }

                            // The selector first runs with the players list; if it returns -1 it
                            // runs again without it, and the result is used without another -1
                            // check.
                            int cardIndex = CardSelectionAI.selectBestOneForOnlineAutoDrop(context, getRelativeTurn(), trumpCardType, getDropCards(), players.get(0).getCards(), getAllDroppedCards(), getGameMode(), getWhoBid(), getPlayers());
                            if (cardIndex > -1) {
                                BaseIskambilView baseIskambilView = players.get(0).getSelectedIskambilView(cardIndex);

                                // Only the local player's own card views, with card type
                                // WILL_DROP_CARD, are dropped automatically.
                                if (baseIskambilView.getCardType() == BaseIskambilView.WILL_DROP_CARD && baseIskambilView instanceof OwnIskambilView)
                                    ((OwnIskambilView) baseIskambilView).simulateDropCardForOnline();
                            } else {
                                cardIndex = CardSelectionAI.selectBestOneForOnlineAutoDrop(context, getRelativeTurn(), trumpCardType, getDropCards(), players.get(0).getCards(), getAllDroppedCards(), getGameMode(), getWhoBid());
                                BaseIskambilView baseIskambilView = players.get(0).getSelectedIskambilView(cardIndex);

                                if (baseIskambilView.getCardType() == BaseIskambilView.WILL_DROP_CARD && baseIskambilView instanceof OwnIskambilView)
                                    ((OwnIskambilView) baseIskambilView).simulateDropCardForOnline();
                            }

                            // Every automatic decision, whether card, bid pass or trump, increases
                            // the auto-drop count; manual choices in the listeners set it back to
                            // 0.
                            increaseAutoDropCount();


                        } else if (lastTimerType == BID_SELECTION_TIMER_TYPE) {

                            // A bid timeout only applies while it is still the local turn and
                            // bidding is not over.
                            if(getRelativeTurn() != FIRST_TURN || isBidSelected) {
                                Log.d("CANCEL TIMER", "9");
                                cancelTimer(-1);
                                return;
                            }

                            // A timed-out bid counts as a pass, sent with autoSelected true so the
                            // auto-drop count is not reset.
                            if (onBidSelectedListener != null) onBidSelectedListener.onSelected(0, true);
                            if (bidSelectionLayout != null) bidSelectionLayout.dismiss();
                            increaseAutoDropCount();


                        } else if (lastTimerType == TRUMP_CARD_SELECTION_TYPE) {

                            if (getRelativeTurn() == FIRST_TURN && !isTrumpSelected) {
                                // A timed-out trump choice uses the card type the local hand holds
                                // most of, based on the per-type counts.
                                int counts[] = BidSelectionAI.cardCountsInOneCardType(players.get(0).getCards());
                                if (onTrumpSelectedListener != null)
                                    onTrumpSelectedListener.onSelected(BidSelectionAI.getTypeWhichIsMaxCount(counts), true);
                                if (trumpSelectLayout != null) trumpSelectLayout.dismiss();
                                increaseAutoDropCount();

                            } else {
                                Log.d("CANCEL TIMER", "10");
                                cancelTimer(-1);
                            }
                        }

                    } else {
                        BatakApplication.infoLog("CANCEL TIMER", "8");
                        cancelTimer(-1);
                    }
                }
            };
        }

        countDownTimer.start();
    }


    /**
     * Adds a trick point to the player at the given index and shows that player's getCompPoint.
     */
    private void setPoint(int index) {

        if (players.size() < TOTAL_PLAYER_COUNT) {
            return;
        }

        players.get(index).addPoint();
        onlineBatakActivity.setPoint(index, players.get(index).getCompPoint());
    }

    private void setBid(int index) {
        onlineBatakActivity.setBid(index, bid);
    }

    private void clearBids() {
        onlineBatakActivity.clearPointsAndBids();
    }


    /**
     * Ends the hand once allDroppedCards holds TOTAL_CARD_COUNT cards. isHandOver makes this run
     * once per hand. It adds each player's calculateCompPoint to the running totals, then either
     * hands off to checkGameOver or shows interim scores and a five-second countdown. It returns
     * true whenever the hand ended, so startNewMove does not start another turn.
     */
    private boolean checkHandOver() {

        if (!isHandOver && allDroppedCards.size() == TOTAL_CARD_COUNT) /* 52 / 4 = 13 t.hand Count */ {

            isHandOver = true;
            ((OnlineBatakActivity) onlineBatakActivity).resetGameFreezeTimer();

            Tracker t = BatakApplication.getmTracker();
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("Play")
                    .setAction("El Bitiş Sayısı")
                    .setLabel("Tekli Batak")
                    .build());

            BatakApplication.infoLog("ONLINE_BATAK", "checkHandOver");

            //el bittiğinde timer iptal ediliyor
            cancelTimer(-1);

            isTrumpSelectionLayoutOpened = false;

            // Totals are added in player-index order, so firstCompTotalPoint always belongs to the
            // local player.
            firstCompTotalPoint += players.get(0).calculateCompPoint();
            secondCompTotalPoint += players.get(1).calculateCompPoint();
            thirdCompTotalPoint += players.get(2).calculateCompPoint();
            fourCompTotalPoint += players.get(3).calculateCompPoint();


            // An ad is shown 1 second after the last hand, only while the app-wide adCount is
            // below 10; ad show type 4 picks one ad method and any other value picks the other.
            if (handCount == totalhandCount && BatakApplication.getInstance().adCount < 10) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ProfileInfoSharedPreferences.getAdShowType(context) == 4)
                            ((OnlineBatakActivity) onlineBatakActivity).showMaxAd();
                        else
                            ((OnlineBatakActivity) onlineBatakActivity).showAdmobAd();


                        Tracker t = BatakApplication.getmTracker();
                        t.send(new HitBuilders.EventBuilder()
                                .setCategory("Game")
                                .setAction("Ads")
                                .setLabel("Online Batak Oyun Bitiş Ad")
                                .build());
                    }
                }, 1000);
            }

            //ara skor dialog açılıyor ve 5sn. sonra yeni el başlıyor
            relativeTurnLastChangeFunction = -1;


            //buna göre yeni oyun veya yeni el başlatılacak
            if (checkGameOver()) return true;


            seconds = 5;
            ((OnlineBatakActivity) onlineBatakActivity).reset(seconds);

            // The interim ranking dialog appears 500 ms later with running totals, and the card
            // views are cleared with it; a failure to build or show the dialog is only printed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onlineBatakActivity.sendNotification("Yeni El Başlıyor!");

                    ((OnlineBatakActivity) onlineBatakActivity).showCenterLoadingDialog("Oyuncular Bekleniyor...");

                    try {
                        dialog = RankingDialog.build(context,
                                0,
                                0,
                                firstCompTotalPoint,
                                playerNames.get(0),
                                secondCompTotalPoint,
                                playerNames.get(1),
                                thirdCompTotalPoint,
                                playerNames.get(2),
                                fourCompTotalPoint,
                                playerNames.get(3),
                                totalhandCount,
                                handCount,
                                null,
                                null,
                                false,
                                0,
                                0,
                                0
                        );
                        dialog.show();
                        removeAllCardViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);


            final Handler timerHandler = new Handler();
            // Counts down from 5 each second: after 1 s seconds is 4 and so on until 0 at 5 s, and
            // on the next run, about 6 s in, ads are loaded and the dialog is dismissed. The
            // countdown stops reposting once seconds reaches 0.
            timerHandler.postDelayed(new Runnable() {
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
            }, 1000);

            ((OnlineBatakActivity) onlineBatakActivity).showCenterLoadingDialog(seconds + " saniye sonra yeni el başlayacak!");


            return true;
        } else {
            return false;
        }
    }

    /**
     * Finishes the game when handCount has reached totalhandCount. It places the local player by
     * getPointOrder, updates the win streak, achievements and reward points, resets the table, and
     * shows the final ranking with a ten-second countdown.
     */
    private boolean checkGameOver() {

        if (handCount == totalhandCount) {

            Tracker t = BatakApplication.getmTracker();
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("Play")
                    .setAction("Oyun Bitiş Sayısı")
                    .setLabel("Tekli Batak")
                    .build());

            BatakApplication.infoLog("ONLINE_BATAK", "checkGameOver");

            // Marking the game as not resumed makes any running timer cancel itself on its next
            // tick or finish.
            setGameResume(false);


            int won;
            int bonus;
            int totalWon;
            int orderCount = getPointOrder();

            // orderCount 3 means all three others scored higher, which counts as a loss and resets
            // the streak; any other place is a win event.
            if (orderCount != 3) {
                activity.incrementPlayerEvent(activity.getString(R.string.won_event));

                if (orderCount == 0) {

                    //achivment
                    int strike = ProfileInfoSharedPreferences.getStrikeCount(context) + 1;
                    if (strike == 3) {
                        activity.unlockAchivement(activity.getString(R.string.strike_3));
                        bonus = 15;
                    } else if (strike == 5) {
                        activity.unlockAchivement(activity.getString(R.string.strike_5));
                        bonus = 40;
                    } else if (strike == 10) {
                        activity.unlockAchivement(activity.getString(R.string.strike_10));
                        bonus = 100;
                        //10 galibiyet serisinden sonra seri sıfırlanıyor
                        strike = 0;
                    } else {
                        bonus = 0;
                    }

                    ProfileInfoSharedPreferences.setStrikeCount(context, strike);
                    won = 5;

                } else {
                    // Second place (one player ahead) earns 2 and third place earns 1, with no
                    // bonus, and the streak is reset.
                    won = orderCount == 1 ? 2 : 1;
                    ProfileInfoSharedPreferences.setStrikeCount(context, 0);
                    bonus = 0;
                }

                totalWon = won + bonus;
                if (totalWon > 0) {
                    activity.addPlayerPoint(totalWon);
                }
            } else {
                ProfileInfoSharedPreferences.setStrikeCount(context, 0);
                activity.incrementPlayerEvent(activity.getString(R.string.lost_event));
                won = 0;
                bonus = 0;
                totalWon = 0;
            }

            activity.revealBonusAchivements();


            seconds = 10;
            ((OnlineBatakActivity) onlineBatakActivity).reset(seconds);


            // The delayed dialog uses these copies instead of the fields, because resetAllObjects
            // runs before the dialog is built.
            final int tempHandCount = handCount;
            final int tempCompTotalPoint0 = firstCompTotalPoint;
            final int tempCompTotalPoint1 = secondCompTotalPoint;
            final int tempCompTotalPoint2 = thirdCompTotalPoint;
            final int tempCompTotalPoint3 = fourCompTotalPoint;

            final int tempWon = won;
            final int tempBonus = bonus;
            final int tempTotalWon = totalWon;


            resetAllObjects();


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {

                        onlineBatakActivity.sendNotification("Oyun Bitti!");

                        ((OnlineBatakActivity) onlineBatakActivity).showCenterLoadingDialog("Oyuncular Bekleniyor...");

                        // Unlike the interim dialog, this one gets the button listener and the
                        // won, bonus and total values to display.
                        dialog = RankingDialog.build(context,
                                1,
                                0,
                                tempCompTotalPoint0,
                                playerNames.get(0),
                                tempCompTotalPoint1,
                                playerNames.get(1),
                                tempCompTotalPoint2,
                                playerNames.get(2),
                                tempCompTotalPoint3,
                                playerNames.get(3),
                                totalhandCount,
                                tempHandCount,
                                null,
                                onRankingDialogButtonClickListener,
                                false,
                                tempWon,
                                tempBonus,
                                tempTotalWon);

                        dialog.show();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);


            final Handler timerHandler = new Handler();
            // The same countdown pattern as the interim one, starting at 10, so the dialog is
            // dismissed about 11 seconds after the game ends.
            timerHandler.postDelayed(new Runnable() {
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
            }, 1000);


            ((OnlineBatakActivity) onlineBatakActivity).showCenterLoadingDialog(seconds + " saniye sonra yeni oyun başlayacak!");

            return true;
        } else {
            return false;
        }
    }

    /**
     * Counts players whose decision is PASSED; tryBidIsOver compares this count with
     * TOTAL_PLAYER_COUNT to detect the end of bidding.
     */
    private int findPassCount() {
        int passCount = 0;
        for (int i = 0; i < players.size(); i++) {
            if (players.get(i).getDecison() == Player.PASSED) {
                passCount++;
            }
        }
        return passCount;

    }

    /**
     * Counts players still at NOT_DECIDED; together with three passes, a count of 0 means exactly
     * one player has bid.
     */
    private int findNotDecisionCount() {
        int waitCount = 0;
        for (int i = 0; i < players.size(); i++) {
            if (players.get(i).getDecison() == Player.NOT_DECIDED) {
                waitCount++;
            }
        }
        return waitCount;

    }

    /**
     * Moves the turn past every seat that has passed, then points the arrow at the seat that must
     * decide. nextBid calls it only after tryBidIsOver has ruled out four passes, since with all
     * four passed this loop would never end.
     */
    private void jumpThePassedPlayers() {

        if (players.size() < TOTAL_PLAYER_COUNT) {
            return;
        }

        boolean isPassed = true;
        while (isPassed) {
            isPassed = false;

            //pas diyen oyuncular atlanıyor
            if (players.get(getRelativeTurn()).getDecison() == Player.PASSED) {
                relativeTurnLastChangeFunction = 9;
                nextRelativeTurn();
                isPassed = true;
            }
        }
        arrowsLayout.nextArrow(getRelativeTurn());

    }

    /**
     * Decides whether bidding has ended and, if so, fixes whoBid and bid, shows the bid, and opens
     * trump selection when the winner is local. The checks run in order: four passes, then a
     * maximum bid of TOTAL_CARD_PER_HAND, then three passes with nobody undecided.
     */
    private boolean tryBidIsOver() {
        BatakApplication.infoLog("BATAK GAME", "tryBidIsOver");
        // If all four pass, the player whose turn it is becomes the bidder at MIN_BID.
        if (findPassCount() == TOTAL_PLAYER_COUNT) {//eğer 4 kişi de pas dediyse burada kontrol edilir
            // On four passes, the seat at the current turn becomes the forced bidder and the turn
            // stays there.
            whoBid = getRelativeTurn();
            bid = MIN_BID;
            setBid(whoBid);
            arrowsLayout.goneBidTexts();
            arrowsLayout.nextArrow(whoBid);
            if (whoBid == 0) {
                openTrumpSelectionLayout();
            }
            return true;
        }

        // TOTAL_CARD_PER_HAND is the highest bid. setSelectedBid has already advanced the turn, so
        // the bidder is the previous turn.
        if (bid == TOTAL_CARD_PER_HAND) {
            whoBid = getPreviousTurn(getRelativeTurn());
            setBid(whoBid);
            relativeTurnLastChangeFunction = 12;
            setRelativeTurn(whoBid);
            arrowsLayout.goneBidTexts();
            arrowsLayout.nextArrow(whoBid);
            if (whoBid == 0) {
                openTrumpSelectionLayout();
            }
            return true;
        }
        // With three passes and no undecided player, whoBid already holds the only bidder from
        // setSelectedBid, and the turn is moved to that seat.
        if (findPassCount() == TOTAL_PLAYER_COUNT - 1 && findNotDecisionCount() == 0) {//3 pass ve 1 bid varsa burada kontrol edilir
            setBid(whoBid);
            relativeTurnLastChangeFunction = 13;
            setRelativeTurn(whoBid);
            arrowsLayout.goneBidTexts();
            arrowsLayout.nextArrow(whoBid);
            if (whoBid == 0) {
                openTrumpSelectionLayout();
            }
            return true;
        }

        return false;
    }

    /**
     * Returns true only when bidding has just ended with the local player, seat 0, as the winning
     * bidder.
     */
    private boolean isOwnTurnWonBids() {
        // Mirrors the TOTAL_CARD_PER_HAND and three-pass endings of tryBidIsOver for the local
        // player. The four-pass ending is not covered here.
        if (bid == TOTAL_CARD_PER_HAND) {
            if (whoBid == 0)
                return true;
            else
                return false;
        }

        if (findPassCount() == TOTAL_PLAYER_COUNT - 1 && findNotDecisionCount() == 0 && whoBid == 0) {
            return true;
        }
        return false;
    }

    /**
     * Advances the bidding by one step. If bidding is over it sets isBidSelected; otherwise it
     * skips passed seats, and on the local turn it opens the bid layout with the current bid and
     * starts the bid timer.
     */
    private void nextBid() {

        BatakApplication.infoLog("BATAKGAME", "nextBid");

        if (tryBidIsOver()) {
            isBidSelected = true;
            return;
        }
        jumpThePassedPlayers();

        if (getRelativeTurn() == 0) {

            ((OnlineBatakActivity) onlineBatakActivity).resetGameFreezeTimer();

            // An open layout means the local bid is already pending, so a second layout and timer
            // are not created.
            if (bidSelectionLayout != null && bidSelectionLayout.isShow()) {
                return;
            }

            bidClicked = false;
            if (PreferencesUtils.getPreferredSoundEffect(context))
                onlineBatakActivity.playYourTurnSound();


            bidSelectionLayout = new BidSelectionLayout(context, onBidSelectedListener, this, bid, true);
            bidSelectionLayout.show();
            // The bid timer uses the full handTime, while trump selection gets half of it.
            restartTimer(BID_SELECTION_TIMER_TYPE, handTime);

            onlineBatakActivity.sendNotification("El sırası sizde!");
        }
    }

    /**
     * Returns how many totals are strictly higher than the local player's total, giving 0 for
     * first place. For totals {30, 45, 20, 45}, two totals are higher, so the result is 2, and
     * ties do not count against the player.
     */
    private int getPointOrder() {
        int count = 0;
        int[] points = new int[]{firstCompTotalPoint, secondCompTotalPoint, thirdCompTotalPoint, fourCompTotalPoint};
        for (int i = 0; i < points.length; i++) {
            if (firstCompTotalPoint < points[i])
                count++;

        }

        return count;
    }

    /**
     * Begins the next play: it first lets checkHandOver end the hand, then moves the arrow. On the
     * local turn, it enables the card views, marks unplayable cards, lets performAutoDropCard act,
     * and starts the hand-play timer.
     */
    private void startNewMove() {

        BatakApplication.infoLog("BATAKGAME", "startNewMove");

        if (checkHandOver()) return;

        arrowsLayout.nextArrow(getRelativeTurn());

        if (getRelativeTurn() == 0) {
            ((OnlineBatakActivity) onlineBatakActivity).resetGameFreezeTimer();
            setEventListenerForOwnCardViews();

            // The turn sound plays after 750 ms only if the turn is still local by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getRelativeTurn() == 0 && PreferencesUtils.getPreferredSoundEffect(context)) {
                        onlineBatakActivity.playYourTurnSound();
                    }
                }
            }, 750);
            setCanNotDropCardsColor(players.get(0).getCards());

            performAutoDropCard();
            restartTimer(HAND_PLAY_TIMER_TYPE, handTime);

            BatakApplication.infoLog("ONLINE BATAK", "el sırası bende");

            onlineBatakActivity.sendNotification("El sırası sizde!");
        }
    }

    /**
     * Prompts the local bidder to choose trump. The timer gets half of handTime, so a handTime of
     * 20000 ms would give 10000 ms. The layout opens 750 ms later and only if
     * isTrumpSelectionLayoutOpened is still false; resetObjects and checkHandOver clear that flag.
     */
    private void openTrumpSelectionLayout() {
        ((OnlineBatakActivity) onlineBatakActivity).resetGameFreezeTimer();
        if (PreferencesUtils.getPreferredSoundEffect(context)) {
            onlineBatakActivity.playYourTurnSound();
        }
        restartTimer(TRUMP_CARD_SELECTION_TYPE, handTime / 2);

        onlineBatakActivity.sendNotification("El sırası sizde!");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isTrumpSelectionLayoutOpened) {
                    isTrumpSelectionLayoutOpened = true;
                    trumpSelectLayout = new TrumpSelectLayout(context, BatakGame.this, onTrumpSelectedListener);
                    trumpSelectLayout.show();
                }
            }
        }, 750);
    }

}
