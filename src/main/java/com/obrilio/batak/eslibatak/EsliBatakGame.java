/*
 * Runs one device's side of a four-seat partnership Batak table that is kept in step with other
 * devices through an online activity. A hand starts in initalizeGame, which deals and shows cards.
 * Bidding then loops through setSelectedBid, nextBid and tryBidIsOver until the contract holder
 * picks trump, and that choice calls startGame. Each card drop, local in postDropCard or remote in
 * postDropCardSimulate, either advances the turn or closes a trick, and startNewMove then checks
 * for hand and game end. Seats are relative: index 0 is this device and 2 its partner, and
 * relativeTurn, whoBid, bid and the players list are shared by every step.
 */
package com.obrilio.batak.eslibatak;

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
import com.obrilio.batak.components.CompetitorOpenIskambilView;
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

/**
 * Seats 0 and 2 form one team and seats 1 and 3 the other, as setPoint and checkHandOver show.
 * Many methods index players directly by these positions, so the list must hold all four entries
 * in relative order before they run, which is why several entry points guard on
 * TOTAL_PLAYER_COUNT.
 */
public class EsliBatakGame extends BaseBatakGame {

    /**
     * Opening bid of every hand, set by resetObjects, and the contract assigned by tryBidIsOver
     * when all four seats pass.
     */
    public static final int MIN_BID = 7;
    /**
     * Relative seat numbers counted from this device at 0; PARTNER_TURN shares the value 2 with
     * THIRD_TURN, so either name matches the partner's seat in comparisons and in the switch in
     * checkHandOver.
     */
    public static final int FIRST_TURN = 0;
    public static final int SECOND_TURN = 1;
    public static final int THIRD_TURN = 2;
    public static final int PARTNER_TURN = 2;
    public static final int FOUR_TURN = 3;

    /**
     * Kept so the bid timeout can dismiss the dialog after an automatic pass, and so nextBid opens
     * a new layout only when none is already showing.
     */
    private BidSelectionLayout bidSelectionLayout;
    private Context context;

    /**
     * Scratch list refilled in startGame with every player's cards, used to look for duplicate
     * cards and a wrong total.
     */
    ArrayList<IskambilModel> allCards = new ArrayList<>();

    /**
     * Countdown shared by the between-hand and end-of-game waits; checkHandOver sets it to 5 and
     * checkGameOver to 10 before starting the runnable that decrements it.
     */
    int seconds = 10;

    public EsliBatakGame(Context context) {
        super(context);

        this.context = context;
        // The inherited activity is cast here, so a host that is not a BaseOnlineGameActivity
        // makes construction throw ClassCastException; the other two constructors do the same.
        onlineBatakActivity = (BaseOnlineGameActivity) activity;

    }

    public EsliBatakGame(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        onlineBatakActivity = (BaseOnlineGameActivity) activity;

    }

    public EsliBatakGame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        onlineBatakActivity = (BaseOnlineGameActivity) activity;

    }


    /**
     * Starts a new hand from the dealt list and this device's seat. The starting seat rotates with
     * handCount: hands 0, 1, 2, 3, 4 start from seats 0, 1, 2, 3, 0 before calculateRelativeTurn
     * adjusts the value, and handCount is incremented only after that.
     */
    @Override
    public void initalizeGame(ArrayList<IskambilModel> distributeCards, int myTurn) {

        String category = "Play";
        Tracker mTracker = BatakApplication.getmTracker();
        mTracker.send(new HitBuilders.EventBuilder().setCategory(category)
                .setAction("El Sayısı")
                .setLabel("Eşli Batak")
                .build());


        // handCount is still 0 only on the first hand of a game, so this second event is sent once
        // per game while the event above is sent every hand.
        if (handCount == 0) {
            mTracker.send(new HitBuilders.EventBuilder().setCategory(category)
                    .setAction("Oyun Sayısı")
                    .setLabel("Eşli Batak")
                    .build());
        }

        this.myTurn = myTurn;
        setGameResume(true);
        setRelativeTurn(handCount % 4);
        calculateRelativeTurn();

        // relativeTurnLastChangeFunction gets a different number at each place in this class that
        // changes the turn, and resetObjects and checkHandOver set it to -1.
        relativeTurnLastChangeFunction = 14;
        handCount += 1;
        // Old views, arrows and state are cleared before players are recreated, since resetObjects
        // empties the players and cards lists that the following calls fill again.
        removeAllCardViews();
        createArrowsLayout();//yön okları oluşturduk

        resetObjects();

        initializePlayers();
        // Players must exist before dealing, and convertPlayersToRelative runs only after cards
        // are dealt and names set.
        cards = generateCards(distributeCards);
        deliverCardsToPlayers();//oyunculara dağıttık

        setNames();// oyun isimlerini ayarladık


        convertPlayersToRelative();//oyuncular dizisini sıraladık el sıramıza göre

        // The starting seat is captured now because the delayed runnables below run later and must
        // use the seat this hand started with.
        final int startTurn = getRelativeTurn();

        // Two 500 ms steps: the first sorts and shows seat 0's cards with the shuffle sound, the
        // second reports the simulated message finished and may open bidding. Each step rechecks
        // the player count because resetObjects can empty the list before a posted runnable runs;
        // with fewer than four players setLogStatusToServer is called, Crashlytics records an
        // exception and the hand stops there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (players.size() < TOTAL_PLAYER_COUNT) {


                    ((OnlineBatakActivity) onlineBatakActivity).setLogStatusToServer();
                    FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("initalizeGame oyun baslamadı oyuncu sayısı 4den az"));

                    return;
                }
                // 1 nolu oyuncunun kağıtlarını sırala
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
                        // Only when seat 0 opens the bidding does this method call nextBid; for
                        // any other starting seat no bid is started here.
                        if (startTurn == FIRST_TURN) {
                            nextBid();
                        }
                    }
                }, 500);
            }
        }, 500);


    }

    /**
     * Called from setTrumpCardType once trump is known. Trump is passed to every player and shown
     * on screen before the player-count guard, so those two steps happen even when the guard then
     * stops the hand.
     */
    @Override
    protected void startGame() {


        passTrumpCardType();//koz tipini oyunculara bildiriyoruz

        isTrumpSelected = true;


        onlineBatakActivity.setTrumpImage(trumpCardType);//koz resmini ekranda gösteriyoruz

        if (players.size() < TOTAL_PLAYER_COUNT) {
            ((OnlineBatakActivity) onlineBatakActivity).setLogStatusToServer();
            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("startGame oyun baslamadı oyuncu sayısı 4den az"));

            return;
        }
        // In ESLI_MODE the bidder's side is played from one device. When seat 2 won the bid, seat
        // 0's cards are not clickable here, but seat 2's cards are enabled in both modes.
        if (gameMode == ESLI_MODE) {
            if (whoBid == PARTNER_TURN) {

                setDisableEventListenerForOwnCardViews();

            } else {

                setEventListenerForOwnCardViews();//kullanıcı kartlarına tıklama yetkisi verdik

            }
            setEventListenerForPartnerCardViews();//eş kartlarına tıklama yetkisi verdik

        } else {

            setEventListenerForOwnCardViews();

            setEventListenerForPartnerCardViews();

        }


        // Every pair of cards across the four hands is compared by number and type; a duplicate is
        // logged and reported for each matching pair, but play still continues.
        allCards.clear();
        allCards.addAll(players.get(0).getCards());
        allCards.addAll(players.get(1).getCards());
        allCards.addAll(players.get(2).getCards());
        allCards.addAll(players.get(3).getCards());
        for (int i = 0; i < allCards.size() - 1; i++) {

            for (int j = i + 1; j < allCards.size(); j++) {
                IskambilModel card = allCards.get(i);
                IskambilModel card2 = allCards.get(j);
                if (card.number == card2.number && card.type == card2.type) {
                    Log.e("ONLINE BATAK", "aynı karttan iki tane var " + card.type + " " + card.number + "allCards size=" + allCards.size());
                    ((OnlineBatakActivity) onlineBatakActivity).setLogStatusToServer();
                    FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("aynı karttan iki tane var  allCards size=" + allCards.size() + " roomtoken=" + ((OnlineBatakActivity) onlineBatakActivity).getRoom().getRoomToken()));

                }

            }

        }

        // The list is rebuilt the same way for the count check; a wrong total only clears
        // isCardsSizeTrue and reports it, and startNewMove still runs.
        allCards.clear();
        allCards.addAll(players.get(0).getCards());
        allCards.addAll(players.get(1).getCards());
        allCards.addAll(players.get(2).getCards());
        allCards.addAll(players.get(3).getCards());
        if (allCards.size() != TOTAL_CARD_COUNT) {
            isCardsSizeTrue = false;
            Log.e("ONLINE BATAK", "allCards size=" + allCards.size());
            ((OnlineBatakActivity) onlineBatakActivity).setLogStatusToServer();
            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("allCards size=" + allCards.size() + " roomtoken=" + ((OnlineBatakActivity) onlineBatakActivity).getRoom().getRoomToken()));

        }

        startNewMove();//sıradaki hamleye başla
    }

    /**
     * Returns per-hand state to its starting values: partnership mode, seat 0 as bidder, MIN_BID,
     * no trump, no dropped cards and no pending clicks. Lists are cleared in place when they exist
     * and created only when null.
     */
    @Override
    public void resetObjects() {
        if (arrowsLayout != null) {
            arrowsLayout.clearLayoutParamsForPartnerArrow();
        }

        // cancelTimer runs before countDownTimer is cleared, while the field still refers to the
        // previous hand's timer.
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
        gameMode = ESLI_MODE;
        whoBid = FIRST_TURN;
        trumpCardType = 0;
        relativeTurnLastChangeFunction = -1;
        bid = MIN_BID;
        droppedCardsCount = 0;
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


        // Failures from clearing the trump image or the bids are printed and ignored, so the
        // auto-drop count is still reset afterwards.
        try {

            onlineBatakActivity.clearTrumpImage();//koz resmini sildik
            clearBids();//bidimiz varsa ekrandan sildik
        } catch (Exception e) {
            e.printStackTrace();
        }


        setAutoDropCount(0);
    }

    @Override
    public void initializePlayers() {

        Player player = new Player(context, this, 0);
        Player player1 = new Player(context, this, 1);
        Player player2 = new Player(context, this, 2);
        Player player3 = new Player(context, this, 3);


        players.add(player);
        players.add(player1);
        players.add(player2);
        players.add(player3);
    }

    /**
     * Deals round-robin: card i*4+j goes to player j. With 52 cards that is 13 rounds, player 0
     * getting indexes 0, 4, 8 and so on; any remainder beyond cards.size()/4 full rounds is not
     * dealt. Returns whether player 0 holds a card above ten, or false when cards is null.
     */
    @Override
    public boolean deliverCardsToPlayers() {
        if (cards == null) {
            return false;
        } else {
            for (int i = 0; i < cards.size() / 4; i++) {
                for (int j = 0; j < players.size(); j++) {
                    players.get(j).addCard(cards.get(i * 4 + j));
                }
            }
            return players.get(0).hasAnyCardBiggerThanTen();
        }
    }

    @Override
    public void passTrumpCardType() {
        for (int i = 0; i < players.size(); i++) {
            players.get(i).setTrumpCradType(trumpCardType);
        }
    }

    /**
     * Applies a card drop received from another device. When the player-count guard returns,
     * onSimulateMessageFinished is not called.
     */
    @Override
    public void postDropCardSimulate(final BaseIskambilView iskambilView, final int relativeTurn) {
        if (players.size() < TOTAL_PLAYER_COUNT) {
            ((OnlineBatakActivity) onlineBatakActivity).setLogStatusToServer();
            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("postDropCardSimulate oyun baslamadı oyuncu sayısı 4den az"));

            return;
        }

        BatakApplication.infoLog("ONLINE BATAK", "rakip hamlesi turn " + relativeTurn + " type " + iskambilView.getIskambilModel().type + " number " + iskambilView.getIskambilModel().number);

        // The dropped view is moved to child position dropCardsCount-1, so dropped cards occupy
        // the first child slots in drop order; a view already at index 0, or not found (-1), is
        // left where it is.
        int selectedItemIndex = indexOfChild(iskambilView);//kullanıcı seçmiş olduğu kartın indexini verdik

        int dropCardsCount = getDropCardsCount(); //atılan kart sayısını verdik

        if (selectedItemIndex > 0) {
            removeViewAt(selectedItemIndex);
            addView(iskambilView, dropCardsCount - 1);
        }

        // On the fourth card the trick winner is found and scored, then relativeTurn is set to -1
        // so no seat acts while the trick is cleared. After 500 ms the dropped cards are removed
        // with the winner's seat passed in, and 750 ms later the winner's turn is restored and the
        // next move starts.
        if (dropCardsCount == TOTAL_DROPPED_CARD_PER_HAND) {//4 kart atıldıysa el bitti

            int whoWin = BatakRules.whoWinsTheHand(trumpCardType, getDropCards());//eli kim alıyor diye bakıyoruz
            setRelativeTurn(whoWin);//sıra eli alana geçiyor

            calculateRelativeTurn();

            // newRelativeTurn is read after calculateRelativeTurn, so it holds the adjusted winner
            // seat that setPoint also uses; the delayed code needs this copy because the field is
            // -1 in between.
            final int newRelativeTurn = this.relativeTurn;
            setPoint(getRelativeTurn());

            setRelativeTurn(-1);

            relativeTurnLastChangeFunction = 16;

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
                            setRelativeTurn(newRelativeTurn);
                            relativeTurnLastChangeFunction = 25;


                            startNewMove();
                            // In both branches the activity is told the message is finished only
                            // after the new move has started, and never when a player-count guard
                            // returns first.
                            onlineBatakActivity.onSimulateMessageFinished();

                        }
                    }, 750);

                }
            }, 500);
        } else {
            relativeTurnLastChangeFunction = 22;
            nextRelativeTurn();
            startNewMove();
            onlineBatakActivity.onSimulateMessageFinished();
        }


    }


    /**
     * Handles a card dropped on this device, by seat 0 or by the partner seat. The drop is sent to
     * the other devices with the trick winner, or with -1 while the trick is still open; on a
     * completed trick the message waits until the same 500 plus 750 ms delay has passed.
     */
    @Override
    public void postDropCard(final BaseIskambilView iskambilView, final int relativeTurn) {
        // dropped by player
        // hamle yapan kişinin indexi relativeturn
        if (players.size() < TOTAL_PLAYER_COUNT) {
            return;
        }
        BatakApplication.infoLog("ONLINE BATAK", "ben turn " + relativeTurn + " type " + iskambilView.getIskambilModel().type + " number " + iskambilView.getIskambilModel().number);

        clearCanNotDropCardsColor();


        if (getDropCardsCount() == TOTAL_DROPPED_CARD_PER_HAND) {
            final int whoWin = BatakRules.whoWinsTheHand(trumpCardType, getDropCards());

            setRelativeTurn(whoWin);
            calculateRelativeTurn();

            setPoint(getRelativeTurn());
            final int newRelativeTurn = this.relativeTurn;

            setRelativeTurn(-1);

            relativeTurnLastChangeFunction = 15;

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
                            // Before the next trick every seat should hold as many cards as seat
                            // 0; the first mismatch is reported and the loop stops, and any
                            // exception from the check is printed without stopping play.
                            try {//Kullanıcıların kart sayıları farklı mı diye kontrol ediyoruz
                                int ownCardCount = players.get(0).getCards().size();

                                for (int i = 1; i < players.size(); i++) {
                                    int cardCount = players.get(i).getCards().size();
                                    if (ownCardCount != cardCount) {
                                        ((OnlineBatakActivity) onlineBatakActivity).setLogStatusToServer();
                                        FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("kullanıcıların kagıt sayıları farklı whoBid=" + whoBid + " whoWin=" + newRelativeTurn + " indexes=0 ve " + i + " card sizes= " + players.get(0).getCards().size() + " ve " + players.get(i).getCards().size() + " roomtoken=" + ((OnlineBatakActivity) onlineBatakActivity).getRoom().getRoomToken()));
                                        break;

                                    }
                                }

                            } catch (Exception e) {

                                e.printStackTrace();

                            }

                            // The message carries the relativeTurn parameter, the seat that
                            // dropped the card, together with the winner stored in
                            // newRelativeTurn.
                            onlineBatakActivity.sendNewMoveMessageToAganist(iskambilView.getIskambilModel(), relativeTurn, whoWin);

                            setRelativeTurn(newRelativeTurn);
                            relativeTurnLastChangeFunction = 24;
                            startNewMove();

                        }
                    }, 750);

                }
            }, 500);
        } else {

            // -1 as the winner argument accompanies a trick that has fewer than four cards.
            onlineBatakActivity.sendNewMoveMessageToAganist(iskambilView.getIskambilModel(), relativeTurn, -1);
            relativeTurnLastChangeFunction = 21;
            nextRelativeTurn();
            startNewMove();
        }

    }


    /**
     * Records one bid for the seat whose turn it is, then advances the turn and continues bidding
     * with nextBid. A nonzero bid makes that seat whoBid and the new current bid; send controls
     * whether the bid is broadcast.
     */
    @Override
    public void setSelectedBid(int selectedBid, boolean send) {

        // A bid of 0 is a pass. Decision codes: NOT_DECIDED means not yet decided, NOT_PASSED
        // means bid and PASSED means passed.
        if (selectedBid == 0) {//PASS
            players.get(this.getRelativeTurn()).setDecison(Player.PASSED);
            arrowsLayout.setBids(getRelativeTurn(), "Pas");

        } else {
            whoBid = this.getRelativeTurn();
            this.bid = selectedBid;
            arrowsLayout.setBids(getRelativeTurn(), selectedBid + "");
            players.get(this.getRelativeTurn()).setDecison(Player.NOT_PASSED);


        }



        if (send) {
            // isOwnTurnWonBids is evaluated after the bid is recorded but before the turn moves,
            // so a bid of TOTAL_CARD_PER_HAND by seat 0 reports true.
            onlineBatakActivity.sendBidMessage(selectedBid, this.getRelativeTurn(), isOwnTurnWonBids());
        }


        relativeTurnLastChangeFunction = 23;
        nextRelativeTurn();




        nextBid();
    }


    /**
     * Stores trump and starts play through startGame, which already shows the trump image. When
     * send is true the trump type and bidder seat are broadcast, and the partner arrow is placed
     * for whoBid.
     */
    @Override
    public void setTrumpCardType(int selectedTrumpCardType, boolean send) {

        this.trumpCardType = selectedTrumpCardType;

        startGame();


        onlineBatakActivity.setTrumpImage(trumpCardType);
        if (send) {
            onlineBatakActivity.sendTrumpCardTypeMessage(trumpCardType, whoBid);
        }
        if (arrowsLayout != null) {
            arrowsLayout.setLayoutParamsForPartnerArrow(whoBid);
        }
    }

    /**
     * The type is stored before cancelling so cancelTimer receives it, and onFinish reads the
     * field rather than the argument. -1 only cancels. cancelTimer drops the old timer, so a new
     * one is built with this call's duration.
     */
    @Override
    public void restartTimer(final int timerType, final int millisInFuture) {
        this.lastTimerType = timerType;
        cancelTimer(lastTimerType);

        if (this.lastTimerType == -1) {
            return;
        }
        if (countDownTimer == null) {//timer tipleri: 0 hamle, 1 bid, 2 koz seçimi. süre bitince bizim adımıza otomatik kart atılır, bid timer'ında pas denir, koz timer'ında koz seçilir

            // Ticks once per second over millisInFuture; each tick shows the remaining seconds and
            // vibrates at 5 when vibration is enabled.
            countDownTimer = new CountDownTimer(millisInFuture, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    if (activity != null && !activity.isFinishing() && isGameResume) {

                        // The long is cast to int before dividing, which gives whole seconds: 9400
                        // ms left shows 9. A tick while the activity is finishing or the game is
                        // paused cancels the timer instead.
                        lastRemainingTime = (int) millisUntilFinished / 1000;
                        onlineBatakActivity.setRemaningTime(lastRemainingTime);
                        if (lastRemainingTime == 5) {
                            if (PreferencesUtils.getPreferredVibration(context)) {
                                Utils.vibrate(context);
                            }
                        }
                    } else {
                        Log.d("CANCEL TIMER", "7");
                        cancelTimer(-1);
                    }


                }

                @Override
                public void onFinish() {
                    // Every automatic action below needs a live activity, a resumed game, a
                    // connection and canSendMessage; if any of these fails, onFinish returns
                    // without acting.
                    if (activity != null && !activity.isFinishing() && isGameResume) {
                        // The display is reset to the full duration; for example,
                        // millisInFuture 15000 shows 15.
                        onlineBatakActivity.setRemaningTime(millisInFuture / 1000);
                        //mevcut timer kapandı

                        if (!Utils.checkConnection(context, true, isGameResume)) {
                            return;
                        }

                        if (!canSendMessage()) {
                            return;
                        }

                        // A hand-play timeout plays for seat 0 when seat 0 is on turn and the
                        // partner does not hold the contract, or for the partner seat when it is
                        // on turn and seat 0 holds it; these are the same seats startNewMove lets
                        // this device play.
                        if (lastTimerType == HAND_PLAY_TIMER_TYPE) {
                            if (isTrumpSelected) {
                                if (getRelativeTurn() == 0
                                        && whoBid != PARTNER_TURN) {

                                    if (players.get(0).getCards() == null
                                            || players.get(0).getCards().size() == 0) {
                                        Log.d("CANCEL TIMER", "15");
                                        cancelTimer(-1);
                                        return;
                                    }

                                    // The first selection also receives the player list; if it
                                    // returns -1, the call without players picks the card instead.
                                    int index = CardSelectionAI.selectBestOneForOnlineAutoDrop(context,
                                            getRelativeTurn(),
                                            trumpCardType,
                                            getDropCards(),
                                            players.get(0).getCards(),
                                            getAllDroppedCards(),
                                            getGameMode(),
                                            getWhoBid(),
                                            getPlayers());//bizim kartların arasından en iyisini seçtik

                                    BaseIskambilView selectedIskambilView;
                                    if (index > -1) {
                                        selectedIskambilView = players.get(0).getSelectedIskambilView(index);
                                    } else {
                                        // normal modda atabileceğimiz en iyi kart seçeneği yoksa şu kriterlere göre kart atacağız
                                        index = CardSelectionAI.selectBestOneForOnlineAutoDrop(context,
                                                getRelativeTurn(),
                                                trumpCardType,
                                                getDropCards(),
                                                players.get(0).getCards(),
                                                getAllDroppedCards(),
                                                getGameMode(),
                                                getWhoBid());
                                        selectedIskambilView = players.get(0).getSelectedIskambilView(index);
                                    }
                                    // Only an OwnIskambilView is dropped, yet
                                    // increaseAutoDropCount runs even when no view was found.
                                    if (selectedIskambilView != null &&selectedIskambilView instanceof OwnIskambilView) {
                                        ((OwnIskambilView) selectedIskambilView).simulateDropCardForOnline();
                                        //Kartı seçip yönlerimize gönderdik
                                    }
                                    increaseAutoDropCount();
                                } else if (getRelativeTurn() == PARTNER_TURN && whoBid == FIRST_TURN) {

                                    if (players.get(2).getCards() == null
                                            || players.get(2).getCards().size() == 0) {
                                        Log.d("CANCEL TIMER", "16");
                                        cancelTimer(-1);
                                        return;
                                    }

                                    // For the partner seat the selection sees both the partner's
                                    // cards and seat 0's cards, with the same -1 fallback as
                                    // above.
                                    int partnerIndex = CardSelectionAI.selectBestOneForEsli(
                                            context,
                                            getRelativeTurn(),
                                            trumpCardType,
                                            getDropCards(),
                                            players.get(2).getCards(),
                                            players.get(0).getCards(),
                                            getAllDroppedCards(),
                                            getGameMode(),
                                            getWhoBid(),
                                            getPlayers()
                                    );
                                    BaseIskambilView selectedIskambilView;
                                    if (partnerIndex > -1) {
                                        selectedIskambilView = players.get(2).getSelectedIskambilView(partnerIndex);
                                    } else {
                                        partnerIndex = CardSelectionAI.selectBestOneForOnlineAutoDrop(context,
                                                getRelativeTurn(),
                                                trumpCardType,
                                                getDropCards(),
                                                players.get(2).getCards(),
                                                getAllDroppedCards(),
                                                getGameMode(),
                                                getWhoBid());
                                        selectedIskambilView = players.get(2).getSelectedIskambilView(partnerIndex);
                                    }


                                    // Only an open competitor view of card type WILL_DROP_CARD is
                                    // dropped automatically.
                                    if (selectedIskambilView != null
                                            && selectedIskambilView.getCardType() == BaseIskambilView.WILL_DROP_CARD
                                            && selectedIskambilView instanceof CompetitorOpenIskambilView) {
                                        ((CompetitorOpenIskambilView) selectedIskambilView).simulateDropPartnerCardForOnline();
                                    }
                                    increaseAutoDropCount();
                                }


                            } else {
                                Log.d("CANCEL TIMER", "0");
                                cancelTimer(-1);
                            }
                        } else if (lastTimerType == BID_SELECTION_TIMER_TYPE) {

                            // A bid timeout for seat 0 passes with a bid of 0 through the same
                            // listener a tap uses, marked automatic so the auto-drop count is not
                            // reset.
                            if (getRelativeTurn() == 0 && !isBidSelected) {

                                if (onBidSelectedListener != null) {
                                    onBidSelectedListener.onSelected(0, true);

                                }
                                if (bidSelectionLayout != null) {
                                    bidSelectionLayout.dismiss();
                                }
                                increaseAutoDropCount();
                            } else {
                                Log.d("CANCEL TIMER", "9");
                                cancelTimer(-1);
                            }
                        } else if (lastTimerType == TRUMP_CARD_SELECTION_TYPE) {


                            // A trump timeout applies the index that
                            // BidSelectionAI.getTypeWhichIsMaxCount returns for seat 0's per-type
                            // card counts, through the same listener a tap uses.
                            if (getRelativeTurn() == 0 && !isTrumpSelected) {

                                int[] cardCounts = BidSelectionAI.cardCountsInOneCardType(players.get(0).getCards());
                                int maxIndex = BidSelectionAI.getTypeWhichIsMaxCount(cardCounts);
                                if (onTrumpSelectedListener != null) {
                                    onTrumpSelectedListener.onSelected(maxIndex, true);
                                }
                                if (trumpSelectLayout != null) {
                                    trumpSelectLayout.dismiss();
                                }
                                increaseAutoDropCount();
                            } else {
                                Log.d("CANCEL TIMER", "10");
                                cancelTimer(-1);
                            }

                        }


                    } else {
                        Log.d("CANCEL TIMER", "8");
                        cancelTimer(-1);

                    }


                }

            };
        }
        countDownTimer.start();

    }


    /**
     * Opens trump choice for seat 0 after it wins the contract. Its timer gets half the hand time,
     * so handTime 20000 gives 10000 ms; the layout appears 750 ms later and only once per hand, as
     * isTrumpSelectionLayoutOpened is cleared only by resetObjects and checkHandOver.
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
                    trumpSelectLayout = new TrumpSelectLayout(context, EsliBatakGame.this, onTrumpSelectedListener);
                    trumpSelectLayout.show();
                }

            }
        }, 750);


    }


    /**
     * Credits the trick to both members of the winning team, seats 0 and 2 or seats 1 and 3, so
     * partners show the same count; a seat outside 0 to 3, such as -1, adds nothing.
     */
    private void setPoint(int winnerTurn) {
        if (winnerTurn == FIRST_TURN || winnerTurn == THIRD_TURN) {

            players.get(0).addPoint();
            onlineBatakActivity.setPoint(0, players.get(0).getCompPoint());
            players.get(2).addPoint();
            onlineBatakActivity.setPoint(2, players.get(2).getCompPoint());
        } else if (winnerTurn == SECOND_TURN || winnerTurn == FOUR_TURN) {
            players.get(1).addPoint();
            onlineBatakActivity.setPoint(1, players.get(1).getCompPoint());
            players.get(3).addPoint();
            onlineBatakActivity.setPoint(3, players.get(3).getCompPoint());

        }

    }


    /**
     * Shows the contract on screen: the given seat with the current bid value.
     */
    private void setBid(int whoBid) {

        onlineBatakActivity.setBid(whoBid, bid);
    }

    private void clearBids() {

        onlineBatakActivity.clearPointsAndBids();
    }


    /**
     * Ends the hand once allDroppedCards reaches TOTAL_CARD_COUNT; isHandOver keeps the body from
     * running twice. It returns true whenever the hand is over, so startNewMove neither moves the
     * arrow nor prompts for another move.
     */
    private boolean checkHandOver() {
        if (!isHandOver && allDroppedCards.size() == TOTAL_CARD_COUNT) {

            isHandOver = true;

            ((OnlineBatakActivity) onlineBatakActivity).resetGameFreezeTimer();
            //bu el bitiyor..
            Tracker mTracker = BatakApplication.getmTracker();

            mTracker.send(new HitBuilders.EventBuilder().setCategory("Play")
                    .setAction("El Bitiş Sayısı")
                    .setLabel("Eşli Batak")
                    .build());

            BatakApplication.infoLog("ONLINE_BATAK", "checkHandOver");


            cancelTimer(-1);

            isTrumpSelectionLayoutOpened = false;

            // Team totals are read from one member of each side: seat 2's count when the partner
            // holds the contract and seat 0's otherwise, and seat 3's when seat 3 holds it and
            // seat 1's otherwise.
            switch (whoBid) {

                case FIRST_TURN:
                    firstCompTotalPoint += players.get(0).calculateCompPoint();//hakedilen puanı hesapladık
                    secondCompTotalPoint += players.get(1).calculateCompPoint();

                    break;
                case SECOND_TURN:
                    firstCompTotalPoint += players.get(0).calculateCompPoint();
                    secondCompTotalPoint += players.get(1).calculateCompPoint();

                    break;
                case PARTNER_TURN:
                    firstCompTotalPoint += players.get(2).calculateCompPoint();
                    secondCompTotalPoint += players.get(1).calculateCompPoint();
                    break;
                case FOUR_TURN:
                    firstCompTotalPoint += players.get(0).calculateCompPoint();
                    secondCompTotalPoint += players.get(3).calculateCompPoint();
                    break;


            }

            // On the last hand an ad is shown one second later while the application's adCount is
            // under 10; showMaxAd is used when the stored ad show type is 4 and showAdmobAd
            // otherwise.
            if (handCount == totalhandCount) {

                if (BatakApplication.getInstance().adCount < 10) {


                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ProfileInfoSharedPreferences.getAdShowType(context) == 4) {
                                ((OnlineBatakActivity)onlineBatakActivity).showMaxAd();
                            } else {
                                ((OnlineBatakActivity)onlineBatakActivity).showAdmobAd();
                            }
                            Tracker mTracker = BatakApplication.getmTracker();

                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Game")
                                    .setAction("Ads")
                                    .setLabel("Online Eşli Batak Oyun Bitiş Ad")
                                    .build());
                        }
                    }, 1000);

                }
            }
            relativeTurnLastChangeFunction = -1;

            // On the last hand checkGameOver takes over with its own dialog and countdown, so the
            // between-hand countdown below is skipped.
            if (checkGameOver()) {
                return true;
            }

            // Between hands the ranking dialog appears after 500 ms, giving the first team total
            // to seats 0 and 2 and the second to seats 1 and 3, and a countdown starts from 5.
            seconds = 5;
            ((OnlineBatakActivity) onlineBatakActivity).reset(seconds);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    onlineBatakActivity.sendNotification("Yeni El Başlıyor!");
                    ((OnlineBatakActivity) onlineBatakActivity).showCenterLoadingDialog("Oyuncular Bekleniyor...");
                    try {
                        dialog = RankingDialog.build(context, 0, 1,
                                firstCompTotalPoint, playerNames.get(0),
                                secondCompTotalPoint, playerNames.get(1),
                                firstCompTotalPoint, playerNames.get(2),
                                secondCompTotalPoint, playerNames.get(3),
                                totalhandCount, handCount, null, null, false,
                                0, 0, 0);
                        dialog.show();
                        removeAllCardViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 500);
            // The runnable reposts itself each second: from 5 it shows 4, 3, 2, 1 and 0 over five
            // seconds, and on the sixth run, with seconds at 0, loads ads and dismisses the
            // dialog. It does not start the next hand itself.
            final Handler timerHandler = new Handler();
            final Runnable timerRunnable = new Runnable() {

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
     * Acts only when handCount equals totalhandCount. It pauses the game, awards the win or
     * records the loss, then shows the final ranking dialog after 500 ms and runs a 10 second
     * countdown like the one in checkHandOver.
     */
    private boolean checkGameOver() {


        if (handCount == totalhandCount) {

            Tracker mTracker = BatakApplication.getmTracker();


            mTracker.send(new HitBuilders.EventBuilder().setCategory("Play")
                    .setAction("Oyun Bitiş Sayısı")
                    .setLabel("Eşli Batak")
                    .build());

            BatakApplication.infoLog("ONLINE_BATAK", "checkGameOver");

            setGameResume(false);
            //bu oyun bitiyor..
            int handOverBigWin = 0;
            int totalSingleWinPoint = 0;
            int singleWinPoint = 0;
            // getPointOrder is 0 when this device's team total is at least the other team's, so a
            // tie counts as a win here.
            int orderPoint = getPointOrder();

            if (orderPoint == 0) {
                //birinci geldin
                activity.incrementPlayerEvent(activity.getString(R.string.won_event));

                // The win streak is read and incremented; 3, 5 and 10 wins in a row unlock an
                // achievement and add a bonus of 15, 40 or 100, and reaching 10 restarts the
                // streak at 0. A third straight win therefore gives 5 + 15 = 20 points.
                int seriHesaplama = ProfileInfoSharedPreferences.getStrikeCount(context);
                seriHesaplama = seriHesaplama + 1;

                if (seriHesaplama == 3) {

                    activity.unlockAchivement(activity.getString(R.string.strike_3));

                    handOverBigWin = 15;
                } else if (seriHesaplama == 5) {

                    activity.unlockAchivement(activity.getString(R.string.strike_5));

                    handOverBigWin = 40;
                } else if (seriHesaplama == 10) {


                    activity.unlockAchivement(activity.getString(R.string.strike_10));

                    handOverBigWin = 100;
                    seriHesaplama = 0;//10'luk seriden sonra seri sıfırlanıyor
                }

                ProfileInfoSharedPreferences.setStrikeCount(context, seriHesaplama);
                totalSingleWinPoint = 5 + handOverBigWin;
                if (totalSingleWinPoint > 0) {
                    activity.addPlayerPoint(totalSingleWinPoint);
                }
                singleWinPoint = 5;

            } else {
                //ikinci geldin

                ProfileInfoSharedPreferences.setStrikeCount(context, 0);
                // On a loss the streak has just been set to 0 and only the lost event is recorded;
                // no points are added.
                activity.incrementPlayerEvent(activity.getString(R.string.lost_event));


            }

            activity.revealBonusAchivements();

            seconds = 10;
            ((OnlineBatakActivity) onlineBatakActivity).reset(seconds);

            // Totals and scores are copied into final locals before resetAllObjects runs, so the
            // delayed dialog uses the values read at this point; the local handCount shadows the
            // field.
            final int finalfirstCompTotalPoint1 = firstCompTotalPoint;
            final int finalsecondCompTotalPoint = secondCompTotalPoint;
            final int handCount = this.handCount;
            final int rScore = singleWinPoint;
            final int rwScore = handOverBigWin;
            final int tScore = totalSingleWinPoint;
            resetAllObjects();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {


                    try {
                        onlineBatakActivity.sendNotification("Oyun Bitti!");
                        ((OnlineBatakActivity) onlineBatakActivity).showCenterLoadingDialog("Oyuncular Bekleniyor...");

                        dialog = RankingDialog.build(context, 1, 1,
                                finalfirstCompTotalPoint1, playerNames.get(0),
                                finalsecondCompTotalPoint, playerNames.get(1),
                                finalfirstCompTotalPoint1, playerNames.get(2),
                                finalsecondCompTotalPoint, playerNames.get(3),
                                totalhandCount, handCount, null,
                                onRankingDialogButtonClickListener,
                                false, rScore, rwScore, tScore);
                        dialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 500);

            final Handler timerHandler = new Handler();
            final Runnable timerRunnable = new Runnable() {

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
     * Starts the next move unless the hand just ended. This device acts when seat 0 is on turn and
     * the partner does not hold the contract, or when the partner seat is on turn and seat 0 holds
     * it; && binds tighter than ||, so those are the two cases.
     */
    private void startNewMove() {


        if (!checkHandOver()) {

            arrowsLayout.nextArrow(this.getRelativeTurn());
            if (getRelativeTurn() == 0
                    && whoBid != PARTNER_TURN
                    || getRelativeTurn() == PARTNER_TURN && whoBid == 0) {
                ((OnlineBatakActivity) onlineBatakActivity).resetGameFreezeTimer();

                if (getRelativeTurn() == 0) {

                    setEventListenerForOwnCardViews();
                } else {
                    setEventListenerForPartnerCardViews();
                }

                // The turn sound plays 750 ms later, and only if seat 0 or seat 2 is still on turn
                // at that moment.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getRelativeTurn() == 0 || getRelativeTurn() == PARTNER_TURN) {
                            if (PreferencesUtils.getPreferredSoundEffect(context)) {
                                onlineBatakActivity.playYourTurnSound();
                            }
                        }
                    }
                }, 750);


                //bu kullanıcının sırası
                if (getRelativeTurn() == 0) {
                    setCanNotDropCardsColor(players.get(0).getCards());//atılamayacak kartları işaretledik
                } else {
                    setCanNotDropCardsColor(players.get(2).getCards());
                }

                performAutoDropCard();

                restartTimer(HAND_PLAY_TIMER_TYPE, handTime);
                BatakApplication.infoLog("ONLINE BATAK", "el sırası bende");
                onlineBatakActivity.sendNotification("El sırası sizde!");
            }

        }
    }


    /**
     * Counts seats whose decision is PASSED; together with findNotDecisionCount it decides in
     * tryBidIsOver and isOwnTurnWonBids whether bidding has ended.
     */
    private int findPassCount() {

        int value = 0;
        for (int i = 0; i < players.size(); i++) {
            if (players.get(i).getDecison() == Player.PASSED) {
                value++;//pas diyenleri sayıyoruz

            }
        }
        return value;
    }

    /**
     * Counts seats that have neither bid nor passed during this hand's bidding.
     */
    private int findNotDecisionCount() {
        int value = 0;
        for (int i = 0; i < players.size(); i++) {
            if (players.get(i).getDecison() == Player.NOT_DECIDED) {
                value++;
            }
        }
        return value;
    }

    /**
     * Advances relativeTurn past seats that already passed until one that has not passed is on
     * turn, then moves the arrow there. It runs only after tryBidIsOver returned false, which
     * rules out all four seats having passed.
     */
    private void jumpThePassedPlayers() {

        if (players.size() < TOTAL_PLAYER_COUNT) {
            return;
        }
        boolean isPassed = true;
        do {

            if (players.get(getRelativeTurn()).getDecison() == Player.PASSED) {

                nextRelativeTurn();
                relativeTurnLastChangeFunction = 20;
            } else {
                isPassed = false;
            }

        } while (isPassed);

        arrowsLayout.nextArrow(getRelativeTurn());
    }


    /**
     * Bidding ends in three cases: a bid of TOTAL_CARD_PER_HAND, all four seats passing, or three
     * passes with no seat undecided. For example, seat 0 bids 8 and seats 1, 2 and 3 pass: the
     * third case applies with whoBid 0, so trump selection opens on this device.
     */
    private boolean tryBidIsOver() {

        if (bid == TOTAL_CARD_PER_HAND || findPassCount() == TOTAL_PLAYER_COUNT) {
            // İHALE BİTTİ
            if (bid == TOTAL_CARD_PER_HAND) {
                // A TOTAL_CARD_PER_HAND bid has already advanced the turn through setSelectedBid, so
                // the bidder is the seat before the current one. When all four pass, the current seat
                // takes the contract at MIN_BID.
                whoBid = getPreviousTurn(getRelativeTurn());
                bid = TOTAL_CARD_PER_HAND;
            } else {
                whoBid = getRelativeTurn();
                bid = MIN_BID;
            }

            setBid(whoBid);//whobid itibariyle ihaleyi yazdırıyoruz.
            setRelativeTurn(whoBid);

            relativeTurnLastChangeFunction = 17;

            arrowsLayout.goneBidTexts();//Bid yazılarını siliyoruz ihale bölümünden sonra
            arrowsLayout.nextArrow(whoBid);//Yön oklarını ihaleyi alana göre kaydırıyoruz yeri belli olsun diye

            // Seat 0 chooses trump; when the partner holds the contract seat 0's cards are locked,
            // and when an opponent holds it the cards of that opponent's partner are shown.
            if (whoBid == FIRST_TURN) {
                openTrumpSelectionLayout();//koz seçme bölümünü aç.

            } else {
                if (whoBid == PARTNER_TURN) {
                    setDisableEventListenerForOwnCardViews();

                } else if (whoBid == SECOND_TURN) {
                    players.get(3).addCardsToScreenForOnline(true);//1. oyuncu ihaleyi alırsa eşinin (3) kartlarını gözükür hale getiriyoruz
                } else {
                    players.get(1).addCardsToScreenForOnline(true);
                }

            }
            return true;
        }
        // Here whoBid and bid keep the values the last nonzero bid set in setSelectedBid.
        if (findPassCount() == TOTAL_PLAYER_COUNT - 1 && findNotDecisionCount() == 0) {
            // 3 kişi pas dedi, ihale bitti

            setBid(whoBid);//whobid itibariyle ihaleyi yazdırıyoruz.
            setRelativeTurn(whoBid);

            relativeTurnLastChangeFunction = 18;

            arrowsLayout.goneBidTexts();
            arrowsLayout.nextArrow(whoBid);
            if (whoBid == FIRST_TURN) {


                openTrumpSelectionLayout();//koz seçme bölümünü aç.
            } else {
                if (whoBid == PARTNER_TURN) {
                    setDisableEventListenerForOwnCardViews();


                } else if (whoBid == SECOND_TURN) {
                    players.get(3).addCardsToScreenForOnline(true);
                } else {
                    players.get(1).addCardsToScreenForOnline(true);
                }

            }


            return true;
        }

        return false;
    }


    /**
     * True when seat 0 now holds the contract, either by bidding TOTAL_CARD_PER_HAND or by being
     * left after three passes with everyone decided.
     */
    private boolean isOwnTurnWonBids() {
        if (bid == TOTAL_CARD_PER_HAND) {
            if (whoBid == 0) {
                return true;
            }
        } else {

            if (findPassCount() == TOTAL_PLAYER_COUNT - 1 && findNotDecisionCount() == 0 && whoBid == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Either finishes the bidding or moves to the next seat that has not passed. When that seat is
     * 0, a bid layout opens with the current bid and a timer of handTime, unless one is already
     * showing.
     */
    private void nextBid() {
        if (tryBidIsOver()) {

            isBidSelected = true;

        } else {

            jumpThePassedPlayers();//pas geçenler sıradaysa onları atlıyoruz
            if (this.getRelativeTurn() == 0) {

                ((OnlineBatakActivity) onlineBatakActivity).resetGameFreezeTimer();

                if (bidSelectionLayout == null || !bidSelectionLayout.isShow()) {

                    // bidClicked is cleared only when a new layout opens, so one answer per prompt
                    // reaches setSelectedBid.
                    bidClicked = false;
                    if (PreferencesUtils.getPreferredSoundEffect(context)) {
                        onlineBatakActivity.playYourTurnSound();
                    }


                    bidSelectionLayout = new BidSelectionLayout(context, onBidSelectedListener, this, bid, true);
                    bidSelectionLayout.show();

                     restartTimer(BID_SELECTION_TIMER_TYPE, handTime);
                    onlineBatakActivity.sendNotification("El sırası sizde!");
                }

            }
        }
    }

    /**
     * Handles a bid from the layout or from the bid timeout. bidClicked lets only the first of the
     * two through, and a manual choice resets the auto-drop count. The turn is set to 0 first
     * because setSelectedBid records the bid for whichever seat is on turn.
     */
    private BidSelectionLayout.OnBidSelectedListener onBidSelectedListener = new BidSelectionLayout.OnBidSelectedListener() {

        @Override
        public void onSelected(int bidNumber, boolean isAutomatically) {

            cancelTimer(-1);
            if (!bidClicked) {
                if (!isAutomatically) {
                    setAutoDropCount(0);
                }
                relativeTurnLastChangeFunction = 19;
                setRelativeTurn(0);
                setSelectedBid(bidNumber, true);
                bidClicked = true;
            }
        }
    };


    /**
     * Handles trump chosen by tap or by timeout; trumpClicked, cleared only in resetObjects, lets
     * one choice through per hand. The turn goes to whoBid before setTrumpCardType starts play,
     * and seat 2's cards are then shown face up.
     */
    private TrumpSelectLayout.OnTrumpSelectedListener onTrumpSelectedListener = new TrumpSelectLayout.OnTrumpSelectedListener() {

        @Override
        public void onSelected(int trumpCardTypeNumber, boolean isAutomatically) {

            cancelTimer(-1);
            if (!trumpClicked) {
                if (!isAutomatically) {
                    setAutoDropCount(0);
                }
                relativeTurnLastChangeFunction = 26;
                setRelativeTurn(whoBid);
                setTrumpCardType(trumpCardTypeNumber, true);

                players.get(2).addCardsToScreenForOnline(true); //EŞLİSİ İSE DE GÖREBİLMELİ

                trumpClicked = true;
                // When seat 0 leads, its undroppable cards are marked and the hand timer is
                // restarted with handTime.
                if (getRelativeTurn() == 0) {
                    setCanNotDropCardsColor(players.get(0).getCards());
                    restartTimer(HAND_PLAY_TIMER_TYPE, handTime);
                }

            }


        }
    };


    /**
     * Counts opposing totals above this device's team total; with a single opposing team the
     * result is 0 or 1. For example, 120 against 90 gives 0 and 90 against 120 gives 1.
     */
    private int getPointOrder() {
        int pointOrder = 0;
        ArrayList<Integer> compScores = new ArrayList<>();
        int myScore = firstCompTotalPoint;
        // Eşli için
        compScores.add(secondCompTotalPoint);
        for (int i = 0; i < compScores.size(); i++) {
            if (myScore < compScores.get(i)) {
                pointOrder++;
            }

        }

        return pointOrder;
    }


}
