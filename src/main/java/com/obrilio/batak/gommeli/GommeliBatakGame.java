/*
 * Runs one online hand and game of a three-player batak variant on a custom view. Each deal puts
 * four cards face down and sixteen in front of each seat, then runs bidding, trump choice and the
 * burial of four cards by the bid winner, then sixteen three-card tricks and scoring. After
 * convertPlayersToRelative, the players list and relativeTurn are indexed from the local player,
 * who is always index 0. Control passes through nextBid and setSelectedBid, then tryBidIsOver,
 * then the trump listener and onChangeCardListener, then startGame. From there it moves through
 * startNewMove, postDropCard and postDropCardSimulate, and finally checkHandOver and
 * checkGameOver. One CountDownTimer is shared by all timed phases, and lastTimerType picks the
 * automatic action it takes when it expires.
 */
package com.obrilio.batak.gommeli;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obrilio.batak.Animations;
import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.OnlineBatakActivity;
import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.base.BaseGameActivity;
import com.obrilio.batak.base.BaseIskambilView;
import com.obrilio.batak.base.BaseOnlineGameActivity;
import com.obrilio.batak.components.BidSelectionLayout;
import com.obrilio.batak.components.ChangeCardLayout;
import com.obrilio.batak.components.OwnGommeliIskambilView;
import com.obrilio.batak.components.RankingDialog;
import com.obrilio.batak.components.ReverseCardDialog;
import com.obrilio.batak.components.TrumpSelectLayout;
import com.obrilio.batak.gameplay.BatakRules;
import com.obrilio.batak.gameplay.BidSelectionAI;
import com.obrilio.batak.gameplay.CardSelectionAI;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.model.MessageData;
import com.obrilio.batak.model.Player;
import com.obrilio.batak.utils.PreferencesUtils;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;
import com.obrilio.batak.utils.Utils;

import java.util.ArrayList;

/**
 * State such as players, relativeTurn, whoBid, bid, trumpCardType, the timer fields and the
 * selection flags is inherited from BaseBatakGame. This subclass fills that state in for three
 * seats and four buried cards.
 */
public class GommeliBatakGame extends BaseBatakGame {


    /**
     * Deck arithmetic used by startGame: 3 seats × 16 cards + 4 face-down cards = 52 cards in
     * play. After burying, the bid winner again holds exactly 16.
     */
    public static final int  TOTAL_CARD_PER_HAND=16;
    /**
     * This is the number of cards on the table in one trick, one per seat, and not the number of
     * buried cards. postDropCard and postDropCardSimulate compare getDropCardsCount against it to
     * detect a finished trick.
     */
    public static final  int TOTAL_DROPPED_CARD_PER_HAND =3;
    public static final int TOTAL_PLAYER_COUNT =3;
    /**
     * Four cards are dealt face down, and the bid winner must also pick exactly four of their
     * cards to bury. onChangeCardListener and the CARDS_SELECTION timeout both rely on this count.
     */
    public static final int TOTAL_INVISIBLE_CARD_COUNT = 4;
    /**
     * MIN_BID is the starting bid after resetObjects, and also the forced bid when all three seats
     * pass.
     */
    public static final int  MIN_BID =7;

    /**
     * These are relative seat indexes. FIRST_TURN (0) is the local player once
     * convertPlayersToRelative has run.
     */
    public static final int FIRST_TURN=0;
    public static final int SECOND_TURN=1;
    public static final int THIRD_TURN=2;



    /**
     * These are the four cards taken from the front of the generated deck in
     * deliverCardsToPlayers. They join the bid winner's hand in
     * setDroppedAndInvisibleCardsToWhoBid and are shown to the table by the reverse-card dialogs.
     */
    private ArrayList<IskambilModel> invisibleCards=new ArrayList<>();
    /**
     * Holds the cards the bid winner buries. It is filled through addNewSelectedCard and
     * removeSelectedCard, or replaced wholesale by setSelectedDroppedCards or by CardSelectionAI
     * on timeout. startGame requires exactly four entries, and setDroppedCardsBeforeGameStart
     * counts them as already dropped.
     */
    private ArrayList<IskambilModel> selectedDroppedCards= new ArrayList<>();
    /**
     * onChangeCardListener checks only the size of this list, which must equal four. The index
     * values themselves are not read in this class.
     */
    private ArrayList<Integer> selectedCardIndexes = new ArrayList<>();
    private boolean isSelectedCardSent =true;

    /**
     * Scratch list, rebuilt in startGame to confirm that hands plus burials make 52 distinct
     * cards.
     */
    ArrayList<IskambilModel> allCards=new ArrayList<>();
    /**
     * Set when whoBid differs from its value five seconds after startGame. It appears only in the
     * diagnostic reports from postDropCard.
     */
    private boolean isWhoBidChanged=false;
    /**
     * Counts calls to setDroppedAndInvisibleCardsToWhoBid in the current hand and is reset to 0 in
     * resetObjects. Any count above 1 is reported, but the call still goes ahead.
     */
    private int setDroppedAndInvisibleCardsToWhoBidCount=0;

    /**
     * These three flags record which path triggered the burial step and appear only in
     * diagnostics. fromMe is set by onChangeCardListener; fromOpp is public so it can be set from
     * outside, and all three are cleared in resetObjects.
     */
    public boolean fromOpp=false;
    private boolean fromMe=false;
    private boolean fromBot=false;
    private boolean isConvertPlayersToRelative=false;
    /**
     * Makes showGommuluCards open its dialog at most once per hand. resetObjects clears it.
     */
    private boolean isGomuluCardsShown=false;
    /**
     * Countdown value shared by checkHandOver (5) and checkGameOver (10). A self-reposting Handler
     * runnable decrements it every second until it reaches 0.
     */
    int seconds=10;

    /**
     * Receives the local bid, either from BidSelectionLayout or from the bid timer (bid 0 with
     * autoClick true). bidClicked drops duplicate deliveries until nextBid resets it before
     * showing a new layout.
     */
    private BidSelectionLayout.OnBidSelectedListener onBidSelectedListener = new BidSelectionLayout.OnBidSelectedListener() {
        @Override
        public void onSelected(int selectedBid, boolean autoClick) {
            // The timer is cancelled before the duplicate guard, so even an ignored second
            // delivery still stops the countdown.
            cancelTimer(-1);
            if(bidClicked) return;
            if(!autoClick){
                // A real click resets the automatic-action counter. Timer-driven selections
                // instead raise it through increaseAutoDropCount.
                setAutoDropCount(0);
            }
            // setSelectedBid attributes the bid to getRelativeTurn(), so the turn is pinned to the
            // local seat first.
            setRelativeTurn(FIRST_TURN);
            // relativeTurnLastChangeFunction is a numeric tag naming the code path that last set
            // relativeTurn. Every site writes its own distinct number, and the resets write -1.
            relativeTurnLastChangeFunction=32;
            setSelectedBid(selectedBid,true);
            bidClicked=true;
        }
    };

    /**
     * Runs when the local bid winner picks trump, from a click or from the trump timer, and moves
     * on to burying. Trump is not broadcast here: onChangeCardListener sends it later in one
     * message together with the buried and face-down cards.
     */
    private TrumpSelectLayout.OnTrumpSelectedListener onTrumpSelectedListener = new TrumpSelectLayout.OnTrumpSelectedListener() {
        @Override
        public void onSelected(int trumpType, boolean autoClick) {
            cancelTimer(-1);
            if(trumpClicked) return;
            if(!autoClick){
                setAutoDropCount(0);
            }
            isSelectedCardSent=false;
            // openTrumpSelectionLayout is reached only when whoBid is 0, so this puts the turn on
            // the local seat for the burial phase and for leading the first trick.
            setRelativeTurn(whoBid);
            relativeTurnLastChangeFunction=33;
            trumpCardType=trumpType;
            // The chosen suit is shown locally at once. isTrumpSelected and the per-player trump
            // are set only later, when setTrumpCardType runs.
            onlineBatakActivity.setTrumpImage(trumpType);
            trumpClicked=true;
            // Own cards with type WILL_DROP_CARD become type WILL_SELECTION_CARD and get click listeners, so they can be chosen
            // for burying.
            setClickListenerForOwnCardViews();
            // The layout is given onChangeCardListener, the same listener the CARDS_SELECTION
            // timer calls directly when it expires.
            changeCardLayout = new ChangeCardLayout(activity,onChangeCardListener,GommeliBatakGame.this,ChangeCardLayout.CENTER);
            changeCardLayout.show();
            // short hand times get 1.5x time for choosing the cards to drop
            int changeTime = handTime<=10000 ? (int)(handTime*1.5f) : handTime;
            // For example, a 10000 ms hand time gives 15000 ms and 8000 ms gives 12000 ms, while
            // 12000 ms stays 12000 ms.
            restartTimer(CARDS_SELECTION_TYPE,changeTime);
            onlineBatakActivity.sendInfoMessage(0,"At\u0131lacak kartlar\u0131 se\u00e7iyorum");
        }
    };

    /**
     * Blocks a second confirmation of the burial. onReverseCardDialogListener.done and
     * resetObjects clear it again.
     */
    private boolean isChangeCardClicked=false;

    /**
     * The inherited activity field is cast right after super returns, so the host must be a
     * BaseOnlineGameActivity. Many methods below cast it further to OnlineBatakActivity.
     */
    public GommeliBatakGame(Context context) {
        super(context);
        this.context=context;
         onlineBatakActivity = (BaseOnlineGameActivity)activity;
    }

    public GommeliBatakGame(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
         onlineBatakActivity = (BaseOnlineGameActivity)activity;
    }

    public GommeliBatakGame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
         onlineBatakActivity = (BaseOnlineGameActivity)activity;
    }


    /**
     * Converts the absolute seat held in relativeTurn into a seat counted from myTurn, as (3 −
     * myTurn + seat) mod 3. For example, with myTurn 2 and seat 0: 1 + 0 = 1, plus 3 gives 4, and
     * 4 % 3 = 1. The extra +3 only keeps the sum positive before the modulo.
     */
    @Override
    public void calculateRelativeTurn(){
        relativeTurn = (TOTAL_PLAYER_COUNT-myTurn)+relativeTurn;
        relativeTurn+=TOTAL_PLAYER_COUNT;
        relativeTurn = relativeTurn%TOTAL_PLAYER_COUNT;
        BatakApplication.infoLog("GOMMELI BATAK","4 relativeTurn="+relativeTurn);
    }


    /**
     * Does the same conversion on an absolute winner seat. For example, myTurn 1 and whoWins 0
     * give (2 + 0 + 3) % 3 = 2.
     */
    @Override
    public void calculateRelativeTurn(int whoWins){
        relativeTurn = (TOTAL_PLAYER_COUNT-myTurn)+whoWins;
        relativeTurn+=TOTAL_PLAYER_COUNT;
        relativeTurn = relativeTurn%TOTAL_PLAYER_COUNT;
        BatakApplication.infoLog("GOMMELI BATAK","5 relativeTurn="+relativeTurn);

    }

    @Override
    public int getRelativeTurn() {
        return relativeTurn;
    }


    @Override
    public void setRelativeTurn(int relativeTurn) {
        this.relativeTurn =relativeTurn;
        BatakApplication.infoLog("GOMMELI BATAK","6 relativeTurn="+relativeTurn);
    }


    /**
     * Advances to the next seat with wrap-around, so 2 becomes 0.
     */
    @Override
    public void nextRelativeTurn(){
        relativeTurn = (relativeTurn+1)%TOTAL_PLAYER_COUNT;
        BatakApplication.infoLog("GOMMELI BATAK","7 relativeTurn="+relativeTurn);

    }

    /**
     * Adding TOTAL_PLAYER_COUNT before the modulo keeps the result non-negative, so 0 becomes 2.
     */
    @Override
    public void previousRelativeTurn() {
        relativeTurn = (relativeTurn-1+TOTAL_PLAYER_COUNT)%TOTAL_PLAYER_COUNT;

    }

    /**
     * Puts the turn on the seat after the given one, ignoring the current value. For example,
     * whoWins 2 gives 0.
     */
    @Override
    public void nextRelativeTurn(int whoWins){
        relativeTurn = (whoWins+1)%TOTAL_PLAYER_COUNT;

    }

    @Override
    public int getMyTurn() {
        return myTurn;
    }

    @Override
    public void setMyTurn(int myTurn) {
        this.myTurn = myTurn;
    }

    @Override
    public void setTurn(int turn) {
        this.turn = turn;
    }

    /**
     * turn is a separate absolute counter. The relative-seat logic in this class works on
     * relativeTurn instead.
     */
    @Override
    public void nextTurn() {
        turn = (turn+1)%TOTAL_PLAYER_COUNT;
    }

    @Override
    public void nextTurn(int whoPlayed) {
        turn = (whoPlayed+1)%TOTAL_PLAYER_COUNT;
    }

    /**
     * A pure helper with no side effects. tryBidIsOver applies it to relative seats, so 0 maps to
     * 2 and 1 maps to 0.
     */
    @Override
    public int getPreviousTurn(int turn){
        return (turn-1+TOTAL_PLAYER_COUNT)%TOTAL_PLAYER_COUNT;
    }

    @Override
    public int getTurn() {
        return turn;
    }


    /**
     * Duplicates are not rejected. removeSelectedCard uses ArrayList.remove(Object), which drops
     * only the first element equal to the model.
     */
    public void addNewSelectedCard(IskambilModel model){
        selectedDroppedCards.add(model);
    }
    public void removeSelectedCard(IskambilModel model){
        selectedDroppedCards.remove(model);
    }

    public ArrayList<IskambilModel> getSelectedDroppedCards() {
        return selectedDroppedCards;
    }

    /**
     * Replaces the list reference. Lists obtained earlier through getSelectedDroppedCards keep the
     * old contents.
     */
    public void setSelectedDroppedCards(ArrayList<IskambilModel> selectedDroppedCards) {
        this.selectedDroppedCards = selectedDroppedCards;
    }

    public ArrayList<IskambilModel> getInvisibleCards() {
        return invisibleCards;
    }

    public void setInvisibleCards(ArrayList<IskambilModel> invisibleCards) {
        this.invisibleCards = invisibleCards;
    }

    public void addNewIndex(int index){
        selectedCardIndexes.add(index);
    }
    /**
     * Integer.valueOf forces the remove(Object) overload, so the matching value is removed rather
     * than the element at that position.
     */
    public void removeIndex(int index){
        selectedCardIndexes.remove(Integer.valueOf(index));
    }

    public ArrayList<Integer> getSelectedCardIndexes() {
        return selectedCardIndexes;
    }



    /**
     * Starts a new hand. myTurn must be set before calculateRelativeTurn, and the starting seat
     * rotates with handCount before the increment. For example, handCount 4 and myTurn 1 give
     * absolute seat 1, and (3 − 1 + 1 + 3) % 3 = 0, so the local player bids first. The deal
     * happens in absolute order and convertPlayersToRelative reorders it afterwards.
     */
    @Override
    public  void initalizeGame(ArrayList<IskambilModel> deliveredCards, int myTurn){

        BatakApplication.getmTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Play")
                .setAction("El Say\u0131s\u0131")
                .setLabel("G\u00f6mmeli Batak").build());
        // The game-count event is sent only on the first hand of a game, while the hand-count
        // event above is sent on every hand.
        if(handCount==0){
            BatakApplication.getmTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Play")
                    .setAction("Oyun Say\u0131s\u0131")
                    .setLabel("G\u00f6mmeli Batak").build());
        }
        this.myTurn = myTurn;
        setGameResume(true);
        setRelativeTurn(handCount%TOTAL_PLAYER_COUNT);
        calculateRelativeTurn();
        relativeTurnLastChangeFunction=27;
        handCount++;
        removeAllCardViews();
        createArrowsLayout();
        // resetObjects empties players, so initializePlayers can append exactly three fresh seats.
        // It also sets whoBid to 0 and bid to MIN_BID.
        resetObjects();
        initializePlayers();
        // deliverCardsToPlayers consumes this list and sets it to null, so it has to be built
        // again here for every hand.
        cards= generateCards(deliveredCards);

        deliverCardsToPlayers();
        setNames();
        convertPlayersToRelative();
        // The starting seat is captured before the delays, so a later change to relativeTurn
        // cannot decide whether this client opens bidding.
        final int startTurn = getRelativeTurn();
        // Two 500 ms steps follow. The first sorts and draws the local hand and plays the shuffle
        // sound. The second signals onSimulateMessageFinished and, if the local seat starts, calls
        // nextBid. Both steps re-check the player count in case the list was cleared between
        // posting and running.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {

                if(players.size()<TOTAL_PLAYER_COUNT){
                    ((OnlineBatakActivity)onlineBatakActivity).setLogStatusToServer();
                    FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("initalizeGame oyun baslamad\u0131 oyuncu say\u0131s\u0131 "+TOTAL_PLAYER_COUNT+"den az"));
                    BatakApplication.errorLog("ONLINE BATAK" ,"initalizeGame oyun baslamad\u0131 oyuncu say\u0131s\u0131 "+TOTAL_PLAYER_COUNT+"den az");
                    return;
                }
                players.get(0).setCards(sortCards(players.get(0).getCards()));
                if(PreferencesUtils.getPreferredSoundEffect(context)) {
                    activity.playShuffingSound();
                }
                players.get(0).addCardsToScreenForOnline(true);

                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        if(players.size()<TOTAL_PLAYER_COUNT){
                            ((OnlineBatakActivity)onlineBatakActivity).setLogStatusToServer();
                            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("initalizeGame2 oyun baslamad\u0131 oyuncu say\u0131s\u0131 "+TOTAL_PLAYER_COUNT+"den az"));
                            BatakApplication.errorLog("ONLINE BATAK" ,"initalizeGame2 oyun baslamad\u0131 oyuncu say\u0131s\u0131 "+TOTAL_PLAYER_COUNT+"den az");
                            return;
                        }

                        onlineBatakActivity.onSimulateMessageFinished();
                        if(startTurn ==0) nextBid();
                    }
                },500);

            }
        },500);



    }


    /**
     * Runs once burying is settled, and checks that every seat holds 16 cards, that four cards are
     * buried, and that all 52 are distinct. It then schedules a five-second whoBid check and calls
     * startNewMove. A wrong hand size or a wrong burial count is reported and the game is not
     * started. A wrong total or a duplicate is reported, but play continues.
     */
    @Override
    protected void startGame(){

        BatakApplication.infoLog("GOMMELI" ,"startGame");
        // Card listeners are installed before the validation, so they are in place even when the
        // method returns early.
        setEventListenerForOwnGommeliCardViews();
        onlineBatakActivity.setTrumpImage(trumpCardType);

        if(players.size()<TOTAL_PLAYER_COUNT){
            ((OnlineBatakActivity)onlineBatakActivity).setLogStatusToServer();
            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("startGame oyun baslamad\u0131 oyuncu say\u0131s\u0131 "+TOTAL_PLAYER_COUNT+"den az"));
            BatakApplication.errorLog("ONLINE BATAK" ,"startGame oyun baslamad\u0131 oyuncu say\u0131s\u0131 "+TOTAL_PLAYER_COUNT+"den az");
            return;
        }


        // The bid winner went 16 − 4 buried + 4 face-down = 16, so all three hands must now match.
        if(players.get(0).getCards().size()== TOTAL_CARD_PER_HAND
                && players.get(1).getCards().size()== TOTAL_CARD_PER_HAND
                && players.get(2).getCards().size()== TOTAL_CARD_PER_HAND){

            if(selectedDroppedCards.size()!= TOTAL_INVISIBLE_CARD_COUNT){

                ((OnlineBatakActivity)onlineBatakActivity).setLogStatusToServer();
                FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("Gommeli batak selectedDroppedCards size="+selectedDroppedCards.size()+" roomtoken="+((OnlineBatakActivity)onlineBatakActivity).getRoom().getRoomToken()+" convertplayerrelative="+isConvertPlayersToRelative + " isBuildCardError="+((OnlineBatakActivity) onlineBatakActivity).isBuilCardError()+" isHandPlayedWrongTime="+
                        ((OnlineBatakActivity) onlineBatakActivity).isHandPlayedWrongTime+" isBidWrongTime="+
                        ((OnlineBatakActivity) onlineBatakActivity).isBidWrongTime+" isTrumpWrongTime="+
                        ((OnlineBatakActivity) onlineBatakActivity).isTrumpWrongTime));
                BatakApplication.errorLog("ONLINE BATAK" ,"Gommeli batak selectedDroppedCards size="+selectedDroppedCards.size()+" roomtoken="+((OnlineBatakActivity)onlineBatakActivity).getRoom().getRoomToken()+" convertplayerrelative="+isConvertPlayersToRelative
                        + " isBuildCardError="+((OnlineBatakActivity) onlineBatakActivity).isBuilCardError()+" isHandPlayedWrongTime="+
                        ((OnlineBatakActivity) onlineBatakActivity).isHandPlayedWrongTime+" isBidWrongTime="+
                        ((OnlineBatakActivity) onlineBatakActivity).isBidWrongTime+" isTrumpWrongTime="+
                        ((OnlineBatakActivity) onlineBatakActivity).isTrumpWrongTime);
                return;
            }


         allCards.clear();

            allCards.addAll(players.get(0).getCards());
            allCards.addAll(players.get(1).getCards());
            allCards.addAll(players.get(2).getCards());
            allCards.addAll(selectedDroppedCards);

            // The expected total is 16 × 3 + 4 = 52. A mismatch only sets isCardsSizeTrue to false
            // and is reported, and execution continues.
            if(allCards.size()!=TOTAL_CARD_PER_HAND*TOTAL_PLAYER_COUNT+TOTAL_INVISIBLE_CARD_COUNT){
                isCardsSizeTrue=false;
                BatakApplication.errorLog("ONLINE BATAK" ,"allCards size="+allCards.size()+" roomtoken="+((OnlineBatakActivity)onlineBatakActivity).getRoom().getRoomToken()+" convertplayerrelative="+isConvertPlayersToRelative + " isBuildCardError="+((OnlineBatakActivity) onlineBatakActivity).isBuilCardError()+" isHandPlayedWrongTime="+
                        ((OnlineBatakActivity) onlineBatakActivity).isHandPlayedWrongTime+" isBidWrongTime="+
                        ((OnlineBatakActivity) onlineBatakActivity).isBidWrongTime+" isTrumpWrongTime="+
                        ((OnlineBatakActivity) onlineBatakActivity).isTrumpWrongTime);
                ((OnlineBatakActivity) onlineBatakActivity).setLogStatusToServer();
                FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("allCards size="+allCards.size()+" roomtoken="+((OnlineBatakActivity)onlineBatakActivity).getRoom().getRoomToken()+" convertplayerrelative="+isConvertPlayersToRelative + " isBuildCardError="+((OnlineBatakActivity) onlineBatakActivity).isBuilCardError()+" isHandPlayedWrongTime="+
                        ((OnlineBatakActivity) onlineBatakActivity).isHandPlayedWrongTime+" isBidWrongTime="+
                        ((OnlineBatakActivity) onlineBatakActivity).isBidWrongTime+" isTrumpWrongTime="+
                        ((OnlineBatakActivity) onlineBatakActivity).isTrumpWrongTime));
            }

            // Compares every pair by number and type. With 52 cards that is 52 × 51 / 2 = 1326
            // comparisons, and each duplicate pair found is reported separately.
            for (int i = 0; i < allCards.size()-1; i++) {
                for (int j = i+1; j < allCards.size(); j++) {
                    if(allCards.get(i).number==allCards.get(j).number && allCards.get(i).type==allCards.get(j).type){
                        BatakApplication.errorLog("ONLINE BATAK" ,"ayn\u0131 karttan iki tane var  allCards size="+allCards.size()+"first card index="+i+" second card index="+j+" roomtoken="+((OnlineBatakActivity)onlineBatakActivity).getRoom().getRoomToken()+" convertplayerrelative="+isConvertPlayersToRelative+ " isBuildCardError="+((OnlineBatakActivity) onlineBatakActivity).isBuilCardError()+" isHandPlayedWrongTime="+
                                ((OnlineBatakActivity) onlineBatakActivity).isHandPlayedWrongTime+" isBidWrongTime="+
                                ((OnlineBatakActivity) onlineBatakActivity).isBidWrongTime+" isTrumpWrongTime="+
                                ((OnlineBatakActivity) onlineBatakActivity).isTrumpWrongTime);
                        ((OnlineBatakActivity) onlineBatakActivity).setLogStatusToServer();
                        FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("ayn\u0131 karttan iki tane var  allCards size="+allCards.size()+"first card index="+i+" second card index="+j+" roomtoken="+((OnlineBatakActivity)onlineBatakActivity).getRoom().getRoomToken()+" convertplayerrelative="+isConvertPlayersToRelative+ " isBuildCardError="+((OnlineBatakActivity) onlineBatakActivity).isBuilCardError()+" isHandPlayedWrongTime="+
                                ((OnlineBatakActivity) onlineBatakActivity).isHandPlayedWrongTime+" isBidWrongTime="+
                                ((OnlineBatakActivity) onlineBatakActivity).isBidWrongTime+" isTrumpWrongTime="+
                                ((OnlineBatakActivity) onlineBatakActivity).isTrumpWrongTime));

                    }
                }
            }

            // This snapshot is compared with whoBid 5000 ms later. A difference sets
            // isWhoBidChanged, which postDropCard later includes in its hand-size report.
            final int tempWhoBid=whoBid;


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(tempWhoBid!=whoBid){
                        isWhoBidChanged=true;
                        ((OnlineBatakActivity)onlineBatakActivity).setLogStatusToServer();
                        FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("whobid yanl\u0131s zamanda al\u0131nd\u0131 tempwhobid="+tempWhoBid+" whobid="+whoBid+" allCards size="+allCards.size()+" roomtoken="+((OnlineBatakActivity)onlineBatakActivity).getRoom().getRoomToken()+" convertplayerrelative="+isConvertPlayersToRelative + " isBuildCardError="+((OnlineBatakActivity) onlineBatakActivity).isBuilCardError()+" isHandPlayedWrongTime="+
                                ((OnlineBatakActivity) onlineBatakActivity).isHandPlayedWrongTime+" isBidWrongTime="+
                                ((OnlineBatakActivity) onlineBatakActivity).isBidWrongTime+" isTrumpWrongTime="+
                                ((OnlineBatakActivity) onlineBatakActivity).isTrumpWrongTime));
                        BatakApplication.errorLog("ONLINE BATAK" ,"whobid yanl\u0131s zamanda al\u0131nd\u0131 tempwhobid="+tempWhoBid+" whobid="+whoBid+" allCards size="+allCards.size()+" roomtoken="+((OnlineBatakActivity)onlineBatakActivity).getRoom().getRoomToken()+" convertplayerrelative="+isConvertPlayersToRelative + " isBuildCardError="+((OnlineBatakActivity) onlineBatakActivity).isBuilCardError()+" isHandPlayedWrongTime="+
                                ((OnlineBatakActivity) onlineBatakActivity).isHandPlayedWrongTime+" isBidWrongTime="+
                                ((OnlineBatakActivity) onlineBatakActivity).isBidWrongTime+" isTrumpWrongTime="+
                                ((OnlineBatakActivity) onlineBatakActivity).isTrumpWrongTime);
                    }
                }
            },5000);


            // The bidding code leaves relativeTurn on whoBid, so the bid winner leads the first
            // trick.
            startNewMove();
        }
        else {
            ((OnlineBatakActivity)onlineBatakActivity).setLogStatusToServer();

            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("GOmmeli batak kullan\u0131c\u0131 hag\u0131t say\u0131s\u0131 yanl\u0131s whobid="+whoBid+" first="+players.get(0).getCards().size()+" second="+players.get(1).getCards().size()+" third="+players.get(2).getCards().size()+" roomtoken="+((OnlineBatakActivity)onlineBatakActivity).getRoom().getRoomToken()+" convertplayerrelative="+isConvertPlayersToRelative + " isBuildCardError="+((OnlineBatakActivity) onlineBatakActivity).isBuilCardError()+" isHandPlayedWrongTime="+
                    ((OnlineBatakActivity) onlineBatakActivity).isHandPlayedWrongTime+" isBidWrongTime="+
                    ((OnlineBatakActivity) onlineBatakActivity).isBidWrongTime+" isTrumpWrongTime="+
                    ((OnlineBatakActivity) onlineBatakActivity).isTrumpWrongTime));

            BatakApplication.errorLog("ONLINE BATAK" ,"GOmmeli batak kullan\u0131c\u0131 hag\u0131t say\u0131s\u0131 yanl\u0131s whobid="+whoBid+" first="+players.get(0).getCards().size()+" second="+players.get(1).getCards().size()+
                    " third="+players.get(2).getCards().size()+" roomtoken="+((OnlineBatakActivity)onlineBatakActivity).getRoom().getRoomToken()+" convertplayerrelative="+isConvertPlayersToRelative + " isBuildCardError="+((OnlineBatakActivity) onlineBatakActivity).isBuilCardError()+" isHandPlayedWrongTime="+
                    ((OnlineBatakActivity) onlineBatakActivity).isHandPlayedWrongTime+" isBidWrongTime="+
                    ((OnlineBatakActivity) onlineBatakActivity).isBidWrongTime+" isTrumpWrongTime="+
                    ((OnlineBatakActivity) onlineBatakActivity).isTrumpWrongTime);

        }

    }


    /**
     * Marks each buried card as dropped and adds it to allDroppedCards, so the burials count
     * toward the total checkHandOver waits for before ending the hand.
     */
    private void setDroppedCardsBeforeGameStart(){
        BatakApplication.infoLog("GOMMELI" ,"setDroppedCardsBeforeGameStart");
        for(int i=0;i<selectedDroppedCards.size();i++){
            selectedDroppedCards.get(i).isDroppedCard =true;
            addAllDroppedCards(selectedDroppedCards.get(i));
        }
    }

    /**
     * Moves the burial into the winner's hand. It removes the selected cards, checks that 12
     * remain, adds the four face-down cards, and records the burials as dropped. Removal comes
     * before addition so the check sees 16 − 4 = 12 before the hand returns to 16. The local path
     * passes false because it calls startGame itself after sending trump.
     */
    public void setDroppedAndInvisibleCardsToWhoBid(boolean needToBeStarted){

        BatakApplication.infoLog("setDroppedAndInvisible" ,"whobid ="+whoBid);

        // This should be the first call of the hand. A second call is reported but not blocked.
        setDroppedAndInvisibleCardsToWhoBidCount++;
        if(setDroppedAndInvisibleCardsToWhoBidCount>1) {
            ((OnlineBatakActivity) onlineBatakActivity).setLogStatusToServer();
            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("setDroppedAndInvisibleCardsToWhoBidCount "+setDroppedAndInvisibleCardsToWhoBidCount+" fromOpp="+fromOpp+" fromMe="+fromMe+" fromBot="+fromBot+ " isBuildCardError="+((OnlineBatakActivity) onlineBatakActivity).isBuilCardError()+" roomtoken="+
                    ((OnlineBatakActivity) onlineBatakActivity).getRoom().getRoomToken()+" convertplayerrelative="+isConvertPlayersToRelative+" isHandPlayedWrongTime="+
                    ((OnlineBatakActivity) onlineBatakActivity).isHandPlayedWrongTime+" isBidWrongTime="+
                    ((OnlineBatakActivity) onlineBatakActivity).isBidWrongTime+" isTrumpWrongTime="+
                    ((OnlineBatakActivity) onlineBatakActivity).isTrumpWrongTime));
            BatakApplication.errorLog("GOMMELI" ,"setDroppedAndInvisibleCardsToWhoBidCount "+setDroppedAndInvisibleCardsToWhoBidCount+" fromOpp="+fromOpp+" fromMe="+fromMe+" fromBot="+fromBot+ " isBuildCardError="+((OnlineBatakActivity) onlineBatakActivity).isBuilCardError()+" roomtoken="+
                    ((OnlineBatakActivity) onlineBatakActivity).getRoom().getRoomToken()+" convertplayerrelative="+isConvertPlayersToRelative+" isHandPlayedWrongTime="+
                    ((OnlineBatakActivity) onlineBatakActivity).isHandPlayedWrongTime+" isBidWrongTime="+
                    ((OnlineBatakActivity) onlineBatakActivity).isBidWrongTime+" isTrumpWrongTime="+
                    ((OnlineBatakActivity) onlineBatakActivity).isTrumpWrongTime);
        }

        BatakApplication.infoLog("GOMMELI" ,"setDroppedAndInvisibleCardsToWhoBid");

        for(int i=0;i<selectedDroppedCards.size();i++){
            players.get(whoBid).removeSelectedOwnCardForGommeli(selectedDroppedCards.get(i));
        }
        if(players.get(whoBid).getCards().size()!=TOTAL_CARD_PER_HAND-TOTAL_INVISIBLE_CARD_COUNT){
            ((OnlineBatakActivity)onlineBatakActivity).setLogStatusToServer();
            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("player card "+(TOTAL_CARD_PER_HAND-TOTAL_INVISIBLE_CARD_COUNT)+" de\u011fil yerdeki kag\u0131tlar eklenmeden \u00f6nceki hali  roomtoken="+
                    ((OnlineBatakActivity)onlineBatakActivity).getRoom().getRoomToken() +" isBuildCardError="+((OnlineBatakActivity) onlineBatakActivity).isBuilCardError() +" convertplayerrelative="+isConvertPlayersToRelative+" isHandPlayedWrongTime="+
                    ((OnlineBatakActivity) onlineBatakActivity).isHandPlayedWrongTime+" isBidWrongTime="+
                    ((OnlineBatakActivity) onlineBatakActivity).isBidWrongTime+" isTrumpWrongTime="+
                    ((OnlineBatakActivity) onlineBatakActivity).isTrumpWrongTime));
            BatakApplication.errorLog("GOMMELI" ,"player card "+(TOTAL_CARD_PER_HAND-TOTAL_INVISIBLE_CARD_COUNT)+" de\u011fil yerdeki kag\u0131tlar eklenmeden \u00f6nceki hali  roomtoken="+
                    ((OnlineBatakActivity)onlineBatakActivity).getRoom().getRoomToken() +" isBuildCardError="+((OnlineBatakActivity) onlineBatakActivity).isBuilCardError() +" convertplayerrelative="+isConvertPlayersToRelative+" isHandPlayedWrongTime="+
                    ((OnlineBatakActivity) onlineBatakActivity).isHandPlayedWrongTime+" isBidWrongTime="+
                    ((OnlineBatakActivity) onlineBatakActivity).isBidWrongTime+" isTrumpWrongTime="+
                    ((OnlineBatakActivity) onlineBatakActivity).isTrumpWrongTime);

        }

        for(int i=0;i<invisibleCards.size();i++){
            players.get(whoBid).addCardForGommeli(invisibleCards.get(i));
        }

        // This runs on both the local and the remote path, so every client counts the same four
        // buried cards.
        setDroppedCardsBeforeGameStart();

        if(needToBeStarted) startGame();

    }

    /**
     * Rotates players and playerNames so that index i is the seat i places after myTurn, and
     * stores that index on each Player. For example, with myTurn 2 the new order is absolute seats
     * 2, 0, 1. If fewer than three players exist, both lists are left unchanged.
     */
    @Override
    public void convertPlayersToRelative(){

        isConvertPlayersToRelative=true;

        if(players.size()<TOTAL_PLAYER_COUNT){
            ((OnlineBatakActivity)onlineBatakActivity).setLogStatusToServer();
            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("convertPlayersToRelative oyun baslamad\u0131 oyuncu say\u0131s\u0131 4den az"));
            return;
        }

        ArrayList<Player> newPlayers= new ArrayList<>();
        ArrayList<String> newPlayerNames = new ArrayList<>();

        // New lists are built first and then copied back, because reading players.get(turn) while
        // rewriting players in place would mix old and new positions.
        for(int i=0;i<TOTAL_PLAYER_COUNT;i++){
            int turn = (myTurn+i)%TOTAL_PLAYER_COUNT;
            players.get(turn).setTurn(i);
            newPlayers.add(players.get(turn));
            newPlayerNames.add(playerNames.get(turn));
        }
        players.clear();
        players.addAll(newPlayers);
        playerNames.clear();
        playerNames.addAll(newPlayerNames);

    }

    /**
     * Builds the names in absolute order from the activity. initalizeGame calls it just before
     * convertPlayersToRelative, which rotates this list together with players.
     */
    @Override
    public void setNames(){

        playerNames = new ArrayList<>();

        for(int i=0;i< TOTAL_PLAYER_COUNT;i++){
            playerNames.add(onlineBatakActivity.getPlayersName().get(i));
        }
    }


    /**
     * Runs on clients where another seat won the bid. After 500 ms it shows the four face-down
     * cards and closes them through the listener after 7 s. Exceptions from building the dialog
     * are printed and swallowed.
     */
    public void showGommuluCards(){


        if(isGomuluCardsShown)return;
        isGomuluCardsShown=true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    reverseCardDialog=ReverseCardDialog.build(activity, invisibleCards, onReverseCardDialogListener);
                    reverseCardDialog.show();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(onReverseCardDialogListener!=null)onReverseCardDialogListener.done();
                        }
                    },7000);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        },500);

    }

    /**
     * Returns all per-hand state to defaults. The timer is cancelled first so a pending onFinish
     * cannot act on cleared state. countDownTimer is set to null so restartTimer builds a fresh
     * one.
     */
    @Override
    public void resetObjects(){

        cancelTimer(-1);
        setDroppedAndInvisibleCardsToWhoBidCount=0;
        fromOpp=false;
        fromMe = false ;
        fromBot=false;
        isWhoBidChanged=false;
        isCardsSizeTrue=true;
        isConvertPlayersToRelative=false;
        isGomuluCardsShown=false;
        isChangeCardClicked=false;
        isReverseDialogDone=false;
       isSelectedCardSent =true;
        isHandOver=false;
        countDownTimer=null;
        isBidSelected=false;
        isTrumpSelected=false;
        isTrumpSelectionLayoutOpened=false;
        bidClicked=false;
        trumpClicked=false;
        lastRemainingTime=0;
        lastTimerType=-1;
        whoBid=0;
        trumpCardType=0;
        relativeTurnLastChangeFunction=-1;
        gameMode=GOMMELI_MODE;
        bid=MIN_BID;
        droppedCardsCount=TOTAL_INVISIBLE_CARD_COUNT;
        // The lists are cleared in place, so references held elsewhere see them empty. A new list
        // is created only when the field is null.
        if(cards!=null) cards.clear();
        else cards = new ArrayList<>();
        if(allDroppedCards!=null) allDroppedCards.clear();
        else allDroppedCards = new ArrayList<>();
        if(players!=null) players.clear();
        else players = new ArrayList<>();
        if(invisibleCards!=null)invisibleCards.clear();
        else invisibleCards = new ArrayList<>();
        if(selectedDroppedCards!=null) selectedDroppedCards.clear();
        else selectedDroppedCards = new ArrayList<>();
        if(selectedCardIndexes!=null) selectedCardIndexes.clear();
        else selectedCardIndexes = new ArrayList<>();
        // The UI clears run inside try, so a failure there does not skip resetting the
        // automatic-action counter.
        try {
            onlineBatakActivity.clearTrumpImage();
            clearBids();
        } catch (Exception e) {
            e.printStackTrace();
        }

        setAutoDropCount(0);


    }

    /**
     * Appends seats 0, 1 and 2 in absolute order. This relies on resetObjects having emptied
     * players first, otherwise the list would grow past three.
     */
    @Override
    public  void initializePlayers(){

        Player player1 = new Player(context, this, 0);
        Player player2 = new Player(context, this,1);
        Player player3 = new Player(context, this, 2);

        players.add(player1); players.add(player2); players.add(player3);

    }

    /**
     * The first four cards go face down, and the remaining 48 are dealt round-robin in absolute
     * seat order. For example, after the removal, card 0 goes to seat 0 and card 47 = 15 × 3 + 2
     * goes to seat 2.
     */
    @Override
    public boolean deliverCardsToPlayers(){

        for(int i=0;i<TOTAL_INVISIBLE_CARD_COUNT;i++){
            invisibleCards.add(cards.get(0));
            cards.remove(0);
            BatakApplication.infoLog("CARDS",cards.get(0).type+" "+cards.get(0).number);

        }


        // With 48 cards left after the face-down four, this runs 16 rounds. Card i*TOTAL_PLAYER_COUNT+j goes to
        // absolute seat j. The list is nulled afterwards, so cards must be regenerated before the
        // next deal.
        for(int i=0;i<cards.size()/TOTAL_PLAYER_COUNT;i++){
            for(int j=0;j<players.size();j++){
                players.get(j).addCard(cards.get(i*TOTAL_PLAYER_COUNT+j));
            }
        }
        cards.clear();
        cards=null;
        // convertPlayersToRelative has not run yet, so this inspects absolute seat 0's hand.
        // initalizeGame ignores the returned value.
        return players.get(0).hasAnyCardBiggerThanTen();
    }


    /**
     * Copies the game's trump to every Player. setTrumpCardType calls it after updating
     * trumpCardType.
     */
    @Override
    public void passTrumpCardType(){
        for(int i=0;i<players.size();i++){
            players.get(i).setTrumpCradType(trumpCardType);
        }
    }


    /**
     * Records a bid or a pass for the seat at relativeTurn, broadcasts it when needToSend is true
     * (the local listener passes true), then advances the seat and calls nextBid. isOwnTurnWonBids
     * is evaluated after the decision is recorded. So if the local seat bids 16, whoBid is 0, bid
     * is 16, and the message reports that bidding is won.
     */
    @Override
    public void setSelectedBid(int  newBid ,boolean needToSend){

        BatakApplication.infoLog("GOMMEL\u0130 BATAK","setSelectedBid relativeturn "+relativeTurn);

        // A bid of 0 means pass and records decision PASSED. Any other value records decision NOT_PASSED and
        // makes the current relative seat whoBid.
        if(newBid !=0) {
            whoBid = getRelativeTurn();
            bid=newBid;
            arrowsLayout.setBidsForGommeli(getRelativeTurn(), newBid + "");
            players.get(getRelativeTurn()).setDecison(Player.NOT_PASSED);
        }
        else {
            players.get(getRelativeTurn()).setDecison(Player.PASSED);
            arrowsLayout.setBidsForGommeli(getRelativeTurn(),"Pas");
        }

        if(needToSend) {
            onlineBatakActivity.sendBidMessage(newBid, getRelativeTurn(), isOwnTurnWonBids());
        }


        relativeTurnLastChangeFunction=39;


        // The seat is advanced before nextBid, so tryBidIsOver sees the seat after the one that
        // just acted.
        nextRelativeTurn();
        nextBid();

    }

    /**
     * Handles a card played by another seat. The card view is moved so that table cards stack in
     * play order. When the third card lands, the trick winner is scored, nobody holds the turn
     * during the animation, the table is cleared after 500 ms, and the winner leads 750 ms later.
     * Otherwise the turn passes to the next seat at once. Both branches end with
     * onSimulateMessageFinished.
     */
    @Override
    public void postDropCardSimulate(BaseIskambilView baseIskambilView, final int turn) {

        if(players.size()<TOTAL_PLAYER_COUNT) return;
        BatakApplication.infoLog("ONLINE BATAK" ,"rakip hamlesi turn "+turn+" type "+baseIskambilView.getIskambilModel().type+" number "+baseIskambilView.getIskambilModel().number);

        int index = indexOfChild(baseIskambilView);
        int selectedDropCardsCount = getDropCardsCount();

        // A view at child position 0, or not found (−1), is left where it is. Otherwise it is
        // moved to slot selectedDropCardsCount − 1.
        if(index>0){
            removeViewAt(index);
            addView(baseIskambilView, selectedDropCardsCount-1);
        }


        if(selectedDropCardsCount== TOTAL_DROPPED_CARD_PER_HAND) {
            // The rules' result is converted by calculateRelativeTurn before it is used as a
            // players index for scoring and for the next lead.
            setRelativeTurn(BatakRules.whoWinsTheHand(trumpCardType,getDropCards()));
            calculateRelativeTurn();
            final int newRelativeTurn = relativeTurn;
            setPoint(newRelativeTurn);
            // −1 means no seat holds the turn during the animation. The getRelativeTurn()==0
            // checks in this class, including the timer's, therefore fail until the winner is
            // restored.
            setRelativeTurn(-1);
            relativeTurnLastChangeFunction=29;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    removeDroppedCardViews(newRelativeTurn);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if(players.size()<TOTAL_PLAYER_COUNT) return;
                            relativeTurnLastChangeFunction=38;
                            setRelativeTurn(newRelativeTurn);
                            startNewMove();
                            onlineBatakActivity.onSimulateMessageFinished();
                        }
                    }, 750);
                }
            },500);

        }

        else {
            relativeTurnLastChangeFunction=37;
            nextRelativeTurn();
            startNewMove();
            onlineBatakActivity.onSimulateMessageFinished();

        }
    }

    /**
     * Handles a card the local player played, with the same stacking and trick logic as
     * postDropCardSimulate, but also tells the other clients. A mid-trick card is sent at once
     * with winner −1. The third card is sent only after the 500 + 750 ms animation, with the
     * unconverted winner from BatakRules.
     */
    @Override
    public void postDropCard(final BaseIskambilView baseIskambilView, final int turn) {
        if(players.size()<TOTAL_PLAYER_COUNT){
            ((OnlineBatakActivity)onlineBatakActivity).setLogStatusToServer();
            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("postDropCard removeDroppedCardViews oyun baslamad\u0131 oyuncu say\u0131s\u0131 4den az"));
            return;
        }
        BatakApplication.infoLog("ONLINE BATAK" ,"ben turn "+turn+" type "+baseIskambilView.getIskambilModel().type+" number "+baseIskambilView.getIskambilModel().number);

        // Clears the highlighting of unplayable cards that startNewMove applied before this play.
        clearCanNotDropCardsColor();

        int index = indexOfChild(baseIskambilView);
        int selectedDropCardsCount = getDropCardsCount();



        if(index>0){
            removeViewAt(index);
            addView(baseIskambilView, selectedDropCardsCount-1);
        }

        if(selectedDropCardsCount== TOTAL_DROPPED_CARD_PER_HAND) {
            final int newTurn = BatakRules.whoWinsTheHand(trumpCardType,getDropCards());
            setRelativeTurn(newTurn);
            calculateRelativeTurn();
            setPoint(getRelativeTurn());

            final int newRelativeTurn = relativeTurn;
            setRelativeTurn(-1);
            relativeTurnLastChangeFunction=28;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    removeDroppedCardViews(newRelativeTurn);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(players.size()<TOTAL_PLAYER_COUNT) return;
                            try {
                                // After every full trick all three hands must hold the same number
                                // of cards. The first mismatch is reported together with the
                                // recent message history, and then the loop stops. Exceptions here
                                // are swallowed so the move message is still sent.
                                int cardCount = players.get(0).getCards().size();
                                for (int i = 1; i < players.size(); i++) {
                                    if(cardCount!=players.get(i).getCards().size()){
                                        StringBuilder sb= new StringBuilder();
                                        if(((OnlineBatakActivity)onlineBatakActivity).getHistoricalMessages() != null && ((OnlineBatakActivity)onlineBatakActivity).getHistoricalMessages().size()>0){
                                            ArrayList<MessageData> messageDatas = ((OnlineBatakActivity)onlineBatakActivity).getHistoricalMessages();
                                            if(messageDatas!= null && messageDatas.size()>0){
                                                for (int j = 0; j < messageDatas.size(); j++) {
                                                    MessageData msgData = messageDatas.get(j);
                                                    if(msgData!=null){
                                                        sb.append("{"+" token:"+msgData.messageToken+" turn:"+msgData.turn+" username:"+msgData.userName+"},");
                                                    }
                                                }
                                            }
                                        }
                                        ((OnlineBatakActivity)onlineBatakActivity).setLogStatusToServer();
                                        FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("kullan\u0131c\u0131lar\u0131n kag\u0131t say\u0131lar\u0131 farkl\u0131 whoBid="+ whoBid +" indexes=0"+" ve "+i+" card sizes= "+players.get(0).getCards().size()+" ve "+players.get(i).getCards().size()+" roomtoken="+((OnlineBatakActivity)onlineBatakActivity).getRoom().getRoomToken()+" client turn="+turn+" isCardSizeTrue="+isCardsSizeTrue
                                                + " isBuildCardError="+((OnlineBatakActivity) onlineBatakActivity).isBuilCardError() +" isWhoBidChanged="+isWhoBidChanged+" isHandPlayedWrongTime="+
                                                ((OnlineBatakActivity) onlineBatakActivity).isHandPlayedWrongTime+" isBidWrongTime="+
                                                ((OnlineBatakActivity) onlineBatakActivity).isBidWrongTime+" isTrumpWrongTime="+
                                                ((OnlineBatakActivity) onlineBatakActivity).isTrumpWrongTime+"                     last messages=    "+sb.toString()));

                                        BatakApplication.errorLog("GOMMELI" ,"kullan\u0131c\u0131lar\u0131n kag\u0131t say\u0131lar\u0131 farkl\u0131 whoBid="+ whoBid +" indexes=0"+" ve "+i+" card sizes= "+players.get(0).getCards().size()+" ve "+players.get(i).getCards().size()+" roomtoken="+((OnlineBatakActivity)onlineBatakActivity).getRoom().getRoomToken()+" client turn="+turn+" isCardSizeTrue="+isCardsSizeTrue
                                                + " isBuildCardError="+((OnlineBatakActivity) onlineBatakActivity).isBuilCardError() +" isWhoBidChanged="+isWhoBidChanged+" isHandPlayedWrongTime="+
                                                ((OnlineBatakActivity) onlineBatakActivity).isHandPlayedWrongTime+" isBidWrongTime="+
                                                ((OnlineBatakActivity) onlineBatakActivity).isBidWrongTime+" isTrumpWrongTime="+
                                                ((OnlineBatakActivity) onlineBatakActivity).isTrumpWrongTime+"                     last messages=    "+sb.toString());
                                        break;
                                    }
                                }
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }
                            // newTurn is the value from BatakRules before relative conversion,
                            // because the receiving clients apply their own conversion.
                            onlineBatakActivity.sendNewMoveMessageToAganist(baseIskambilView.getIskambilModel(),turn,newTurn);
                            setRelativeTurn(newRelativeTurn);
                            relativeTurnLastChangeFunction=36;
                            startNewMove();
                        }
                    }, 750);
                }
            },500);

        }

        else {
            onlineBatakActivity.sendNewMoveMessageToAganist(baseIskambilView.getIskambilModel(),turn, -1);
            relativeTurnLastChangeFunction=35;
            nextRelativeTurn();
            startNewMove();

        }
    }

    /**
     * Sets trump on the game and on every Player, sets isTrumpSelected (which the hand-play
     * timeout requires), and shows the suit. With needToSend, one message carries trump, whoBid,
     * the buried cards and the face-down cards, so other clients learn the burial from it.
     */
    @Override
    public void setTrumpCardType(int trumpType ,boolean needToSend){
        BatakApplication.infoLog("GOMMELI" ,"setTrumpCardType");
        trumpCardType = trumpType;
        passTrumpCardType();
        isTrumpSelected=true;
        onlineBatakActivity.setTrumpImage(trumpType);
        if(needToSend){
            BatakApplication.infoLog("GOMMELI" ,"setTrumpCardType "+selectedDroppedCards.size()+" "+invisibleCards.size());
            onlineBatakActivity.sendTrumpCardTypeMessage(trumpType,whoBid,selectedDroppedCards,invisibleCards);
        }
    }

    /**
     * The timer shared by all phases. lastTimerType is stored before cancelTimer, and passing −1
     * stops without starting anything. Ticks every 1000 ms update the displayed seconds. When the
     * timer finishes, it checks that the activity is alive, the connection works and
     * canSendMessage allows it, then performs the timeout action for the phase.
     */
    @Override
    public void restartTimer(final int timerType, final int time) {
        lastTimerType=timerType;
        cancelTimer(lastTimerType);
        if(lastTimerType==-1) return;
        // cancelTimer above dropped the old timer, so one is built with this duration. onFinish
        // dispatches on the field lastTimerType, not on a captured copy.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(time, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                    // The timer stops itself once the activity is gone or the game is no longer
                    // resumed, so no UI update runs after that.
                    if(activity==null||activity.isFinishing()||!isGameResume) {BatakApplication.infoLog("CANCEL TIMER", "7"); cancelTimer(-1);return;}
                    // Integer division rounds down, so 5400 ms remaining shows 5 and 4999 ms shows
                    // 4.
                    lastRemainingTime = ((int) millisUntilFinished) / 1000;
                    onlineBatakActivity.setRemaningTime(lastRemainingTime);


                    // Ticks arrive about once a second, so normally just one tick reads 5 and
                    // triggers the optional vibration.
                    if (lastRemainingTime==5 && PreferencesUtils.getPreferredVibration(context)) {
                        Utils.vibrate(context);
                    }

                }

                @Override
                public void onFinish() {
                    if(activity==null||activity.isFinishing()||!isGameResume) { BatakApplication.infoLog("CANCEL TIMER", "8"); cancelTimer(-1);return;}
                    // Resets the display to the full duration, for example 15 for a 15000 ms
                    // timer.
                    onlineBatakActivity.setRemaningTime(time/1000);
                    if(!Utils.checkConnection(context,true, isGameResume)){
                        return;
                    }
                    if(!canSendMessage()) return;

                    // card play timed out: drop a card automatically
                    if(lastTimerType==HAND_PLAY_TIMER_TYPE){
                        // Plays a card automatically only when trump is set, it is the local turn
                        // and cards remain. The AI is first asked with the players list. If it
                        // returns −1, the overload without players picks instead. The card drops
                        // only if its view is a droppable OwnGommeliIskambilView.
                        if(isTrumpSelected && getRelativeTurn()==0 && players.get(0).getCards()!=null && players.get(0).getCards().size()!=0){
                            int cardIndex = CardSelectionAI.selectBestOneForOnlineAutoDrop(context, getRelativeTurn(), trumpCardType,getDropCards(), players.get(0).getCards(), getAllDroppedCards(), getGameMode(), getWhoBid(), getPlayers());
                            BaseIskambilView baseIskambilView;
                            if(cardIndex>-1) {
                                baseIskambilView = players.get(0).getSelectedIskambilView(cardIndex);
                            }
                            else{
                                cardIndex =CardSelectionAI.selectBestOneForOnlineAutoDrop(context, getRelativeTurn(), trumpCardType,getDropCards(), players.get(0).getCards(), getAllDroppedCards(), getGameMode(), getWhoBid());
                                baseIskambilView= players.get(0).getSelectedIskambilView(cardIndex);
                            }


                            if(baseIskambilView!=null && baseIskambilView.getCardType()==BaseIskambilView.WILL_DROP_CARD && baseIskambilView instanceof OwnGommeliIskambilView){
                                ((OwnGommeliIskambilView)baseIskambilView).simulateDropCardForOnline();
                            }

                            // Counts consecutive automatic actions. Every listener resets the
                            // counter to 0 when the action comes from a real click.
                            increaseAutoDropCount();
                        }
                        else{
                            BatakApplication.infoLog("CANCEL TIMER", "0");
                            cancelTimer(-1);return;}
                    }

                    // bid selection timed out: pass
                    else if(lastTimerType==BID_SELECTION_TIMER_TYPE){
                        // Goes through the same listener as a click, with bid 0 (pass) and
                        // autoClick true, so the automatic counter is not reset.
                        if(getRelativeTurn()!=0 || isBidSelected){
                            Log.d("CANCEL TIMER", "9");
                            cancelTimer(-1);return;}
                        if(onBidSelectedListener!=null) {
                            onBidSelectedListener.onSelected(0, true);
                        }
                        if(bidSelectionLayout!=null) bidSelectionLayout.dismiss();
                        increaseAutoDropCount();
                    }

                    // trump selection timed out: pick the suit with most cards
                    else if (lastTimerType==TRUMP_CARD_SELECTION_TYPE){
                        if(getRelativeTurn()!=0 || isTrumpSelected){
                            Log.d("CANCEL TIMER", "10");
                            cancelTimer(-1);return;}
                        // Picks the suit with the most cards in the local hand. getCompetitorTrump
                        // applies the same calculation to whoBid's hand.
                        int[] cardCountsInOneCardType = BidSelectionAI.cardCountsInOneCardType(players.get(0).getCards());

                        if(onTrumpSelectedListener!=null){
                            onTrumpSelectedListener.onSelected(BidSelectionAI.getTypeWhichIsMaxCount(cardCountsInOneCardType),true);
                        }
                        if(trumpSelectLayout!=null) trumpSelectLayout.dismiss();
                        increaseAutoDropCount();
                    }

                    // card change timed out: choose the cards to drop automatically
                    else if (lastTimerType==CARDS_SELECTION_TYPE){
                        if(isChangeCardClicked || getRelativeTurn()!=0){
                            Log.d("CANCEL TIMER", "23");
                            cancelTimer(-1);return;
                        }

                        // Only the local bid winner buries automatically. The AI list replaces
                        // selectedDroppedCards, and indexes 0 to 3 are added only so that the size
                        // check in onChanged passes.
                        if(whoBid==0) {

                            selectedDroppedCards = CardSelectionAI.getCompetitorDroppedCardsForGommeliBatak(trumpCardType,players.get(whoBid).getCards());
                            selectedCardIndexes.clear();
                            for(int i=0;i<TOTAL_INVISIBLE_CARD_COUNT;i++) selectedCardIndexes.add(i);
                            onChangeCardListener.onChanged(true);

                            increaseAutoDropCount();
                        }
                    }



                }
            };
        }
        countDownTimer.start();
    }

    /**
     * Adds one trick to the relative seat's count and pushes that seat's computed points to the
     * activity.
     */
    private void setPoint(int whoWins){
        if(players.size()<TOTAL_PLAYER_COUNT) return;
        players.get(whoWins).addPoint();
        onlineBatakActivity.setPoint(whoWins,players.get(whoWins).getCompPoint());
    }

    private void setBid(int bidderTurn){

        onlineBatakActivity.setBid(bidderTurn,bid);
    }

    private void clearBids(){
        onlineBatakActivity.clearPointsAndBids();
    }

    /**
     * Ends the hand once allDroppedCards reaches TOTAL_CARD_COUNT, which counts the four burials
     * plus every trick card, and isHandOver keeps it to once per hand. It adds each seat's points
     * to the running totals in relative order and may show an ad on the final hand. It then either
     * hands over to checkGameOver or runs a five-second countdown with a ranking dialog. Returning
     * true stops startNewMove.
     */
    private boolean checkHandOver(){




        BatakApplication.infoLog("GOMMELIBATAK",allDroppedCards.size()+"");
        if(!isHandOver && allDroppedCards.size()==TOTAL_CARD_COUNT){

            isHandOver=true;

            ((OnlineBatakActivity)onlineBatakActivity).resetGameFreezeTimer();

            BatakApplication.getmTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Play")
                    .setAction("El Biti\u015f Say\u0131s\u0131")
                    .setLabel("G\u00f6mmeli Batak").build());

            BatakApplication.infoLog("ONLINE_BATAK" ,"checkHandOver");
            cancelTimer(-1);
            isTrumpSelectionLayoutOpened=false;
            BatakApplication.infoLog("GOMMELI BATAK" ,"10 relativeturn="+relativeTurn);

            firstCompTotalPoint+=players.get(0).calculateCompPoint();
            secondCompTotalPoint+=players.get(1).calculateCompPoint();
            thirdCompTotalPoint+=players.get(2).calculateCompPoint();

            // Ads appear only on the last hand of the game and while adCount is below 10. An
            // ad-show type of 4 selects showMaxAd, and any other value selects showAdmobAd.
            if(handCount==totalhandCount && BatakApplication.getInstance().adCount<10){


                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(ProfileInfoSharedPreferences.getAdShowType(context)==4){
                            ((OnlineBatakActivity)onlineBatakActivity).showMaxAd();
                        }
                        else {
                            ((OnlineBatakActivity) onlineBatakActivity).showAdmobAd();
                        }
                        BatakApplication.getmTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Game")
                                .setAction("Ads")
                                .setLabel("Online Gommeli Batak Oyun Biti\u015f Ad").build());
                    }
                },1000);
            }

            relativeTurnLastChangeFunction=-1;
            if(checkGameOver()) return true;

            // The countdown goes like this: 5 is shown now, then 4, 3, 2, 1 and 0 at one-second
            // steps. On the sixth tick, with seconds at 0, ads load and the dialog is dismissed.
            seconds=5;
            ((OnlineBatakActivity)onlineBatakActivity).reset(seconds);



            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    onlineBatakActivity.sendNotification("Yeni El Ba\u015fl\u0131yor!");
                    ((OnlineBatakActivity)onlineBatakActivity).showCenterLoadingDialog("Oyuncular Bekleniyor...");
                    try {
                        // The ranking dialog lists the three running totals with names in relative
                        // order, so the local player is first.
                        dialog = RankingDialog.build(context,0,2,
                                firstCompTotalPoint,playerNames.get(0),
                                secondCompTotalPoint,playerNames.get(1),
                                thirdCompTotalPoint,playerNames.get(2),
                                -1, null, totalhandCount, handCount,
                                null,null,false,0,0,0);

                        dialog.show();
                        removeAllCardViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },500);

            final Handler timerHandler = new Handler();
            timerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(seconds ==0){
                        ((OnlineBatakActivity)onlineBatakActivity).loadAds();
                        ((OnlineBatakActivity)onlineBatakActivity).showCenterLoadingDialog("Oyuncular Bekleniyor...");
                        try {
                            dismissDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        seconds--;
                        ((OnlineBatakActivity)onlineBatakActivity).showCenterLoadingDialog(seconds+" saniye sonra yeni el ba\u015flayacak!");
                        timerHandler.postDelayed(this, 1000);
                    }

                }
            },1000);
            ((OnlineBatakActivity)onlineBatakActivity).showCenterLoadingDialog(seconds+" saniye sonra yeni el ba\u015flayacak!");
            return true;
        }
        return false;
    }

    /**
     * Runs only when handCount equals totalhandCount. It ranks the local player, updates the win
     * streak and profile points, and resets game state. It then shows the final ranking with a
     * ten-second countdown. First place earns 5 points plus any streak bonus, second earns 2, and
     * third earns nothing.
     */
    private boolean checkGameOver(){

        if(handCount==totalhandCount){

            BatakApplication.getmTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Play")
                    .setAction("Oyun Biti\u015f Say\u0131s\u0131")
                    .setLabel("G\u00f6mmeli Batak").build());
            BatakApplication.infoLog("ONLINE_BATAK" ,"checkGameOver");
            setGameResume(false);
            int strikeCount=0;
            int point=0;
            int bonusPoint=0;
            int totalPoint=0;
            int pointOrder = getPointOrder();
            // Any position except last (2) counts as a won game for the event counter.
            if(pointOrder !=TOTAL_PLAYER_COUNT-1){
               activity.incrementPlayerEvent(activity.getString(R.string.won_event));
                if(pointOrder==0){
                    strikeCount = ProfileInfoSharedPreferences.getStrikeCount(context);
                    // For example, a stored streak of 2 becomes 3, adding a 15 bonus for a total
                    // of 20. A stored 9 becomes 10, adding 100, and the saved streak is then 0.
                    strikeCount++;
                    if(strikeCount==3){
                        activity.unlockAchivement(activity.getString(R.string.strike_3));
                        bonusPoint=15;
                    }
                    else if(strikeCount==5) {
                        activity.unlockAchivement(activity.getString(R.string.strike_5));
                        bonusPoint=40;
                    }
                    else if(strikeCount==10) {
                        activity.unlockAchivement(activity.getString(R.string.strike_10));
                        bonusPoint=100;
                        // the streak starts over after the 10-win achievement
                        strikeCount=0;
                    }
                    ProfileInfoSharedPreferences.setStrikeCount(context, strikeCount);
                    point=5;
                }
                else {
                    // Second place ends the streak but still earns 2 points.
                    ProfileInfoSharedPreferences.setStrikeCount(context, 0);
                    point=2;
                }

                totalPoint=point+bonusPoint;

                if(totalPoint>0){
                    activity.addPlayerPoint(totalPoint);
                }

            }
            else {
                ProfileInfoSharedPreferences.setStrikeCount(context, 0);
                activity.incrementPlayerEvent(activity.getString(R.string.lost_event));
            }

            activity.revealBonusAchivements();

            // This countdown works the same way as the one in checkHandOver, starting from 10, so
            // the dialog closes about 11 seconds later.
            seconds=10;
            ((OnlineBatakActivity)onlineBatakActivity).reset(seconds);

            // These values are copied before resetAllObjects runs, so the dialog posted 500 ms
            // later shows this game's results whatever the reset changes. The local handCount
            // shadows the field.
            final int handCount = this.handCount;
            final int firstCompTotalPoint = this.firstCompTotalPoint;
            final int secondCompTotalPoint = this.secondCompTotalPoint;
            final int thirdCompTotalPoint = this.thirdCompTotalPoint;
            final int basePoint = point;
            final int bonusPoint2 = bonusPoint;
            final int totalPoint2=totalPoint;



            resetAllObjects();


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {

                        onlineBatakActivity.sendNotification("Oyun Bitti!");

                        ((OnlineBatakActivity)onlineBatakActivity).showCenterLoadingDialog("Oyuncular Bekleniyor...");

                        dialog = RankingDialog.build(context,1,
                                2,firstCompTotalPoint,
                                playerNames.get(0),secondCompTotalPoint,playerNames.get(1),
                                thirdCompTotalPoint,playerNames.get(2),
                                -1,null,totalhandCount,handCount,null,
                                onRankingDialogButtonClickListener
                                ,false,basePoint,bonusPoint2,totalPoint2);

                        dialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },500);

            final Handler timerHandler = new Handler();
            timerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(seconds==0){
                        ((OnlineBatakActivity)onlineBatakActivity).loadAds();
                        ((OnlineBatakActivity)onlineBatakActivity).showCenterLoadingDialog("Oyuncular Bekleniyor...");
                        try {
                            dismissDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        seconds--;
                        ((OnlineBatakActivity)onlineBatakActivity).showCenterLoadingDialog(seconds+" saniye sonra yeni oyun ba\u015flayacak!");
                        timerHandler.postDelayed(this, 1000);
                    }

                }
            },1000);
            ((OnlineBatakActivity)onlineBatakActivity).showCenterLoadingDialog(seconds+" saniye sonra yeni oyun ba\u015flayacak!");

            return true;
        }

        return false;
    }


    /**
     * Unless the hand just ended, this moves the arrow to the current seat. On the local turn it
     * re-enables card listeners, highlights unplayable cards, tries an automatic drop and restarts
     * the hand-play timer. For a remote seat it only waits for that seat's move message.
     */
    private void startNewMove(){

        if(!checkHandOver()){
            arrowsLayout.nextArrowForGommeli(getRelativeTurn());
            if(getRelativeTurn()==0){
                ((OnlineBatakActivity)onlineBatakActivity).resetGameFreezeTimer();
                setEventListenerForOwnGommeliCardViews();
                // The turn sound plays after 750 ms, and only if the turn is still local by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(getRelativeTurn()==0){
                            if(PreferencesUtils.getPreferredSoundEffect(context)) onlineBatakActivity.playYourTurnSound();
                        }
                    }
                },750);

                setCanNotDropCardsColor(players.get(0).getCards());
                performAutoDropCard();
                restartTimer(HAND_PLAY_TIMER_TYPE,handTime);
                BatakApplication.infoLog("ONLINE BATAK" ,"el s\u0131ras\u0131 bende");
                onlineBatakActivity.sendNotification("El s\u0131ras\u0131 sizde!");
            }
        }



    }

    private ChangeCardLayout changeCardLayout;
    /**
     * Opened only for the local bid winner. The timer gets half the hand time (10000 ms gives 5000
     * ms) and starts before the layout appears 750 ms later. isTrumpSelectionLayoutOpened limits
     * the layout to one instance per hand.
     */
    private void openTrumpSelectionLayout(){

        ((OnlineBatakActivity)onlineBatakActivity).resetGameFreezeTimer();

        onlineBatakActivity.sendInfoMessage(0,"Koz se\u00e7iyorum");
        if(PreferencesUtils.getPreferredSoundEffect(context)) onlineBatakActivity.playYourTurnSound();
        restartTimer(TRUMP_CARD_SELECTION_TYPE, handTime/2);
        onlineBatakActivity.sendNotification("El s\u0131ras\u0131 sizde!");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isTrumpSelectionLayoutOpened) {
                    isTrumpSelectionLayoutOpened = true;
                    trumpSelectLayout = new TrumpSelectLayout(context, GommeliBatakGame.this,onTrumpSelectedListener);
                    trumpSelectLayout.show();
                }
            }
        }, 750);
    }

    /**
     * Counts seats whose decision is PASSED. NOT_DECIDED and NOT_PASSED are the other states used
     * in this class.
     */
    private int findPassCount(){
        int count=0;
        for(int i = 0; i < players.size(); i++){
            if(players.get(i).getDecison()==Player.PASSED) count++;
        }

        return count;
    }

    /**
     * Counts seats that have not yet bid or passed this hand.
     */
    private int findNotDecisionCount(){
        int count=0;
        for(int i=0;i<players.size();i++){
            if(players.get(i).getDecison()==Player.NOT_DECIDED) count++;
        }
        return count;
    }

    /**
     * Moves relativeTurn forward past seats that have passed, so the next bidder is the first seat
     * still in the auction, and points the arrow there.
     */
    private void jumpThePassedPlayers(){

        if(players.size()<TOTAL_PLAYER_COUNT) return;

        // This must only run after tryBidIsOver has returned false. If all three players have
        // passed, every decision is PASSED and the loop never ends.
        for(boolean playerPassed = true ; playerPassed;){
            if(players.get(getRelativeTurn()).getDecison()==Player.PASSED){
                nextRelativeTurn();
                relativeTurnLastChangeFunction=34;
            }
            else playerPassed=false;
        }



        arrowsLayout.nextArrowForGommeli(getRelativeTurn());

    }

    private BidSelectionLayout bidSelectionLayout;
    private Dialog reverseCardDialog;

    /**
     * True only when the local seat holds the bid and bidding is finished, either by a 16 bid or
     * by two passes with no seat left undecided. The all-pass case is not covered, so a forced
     * MIN_BID winner is reported as false.
     */
    private boolean isOwnTurnWonBids(){
        if(bid==TOTAL_CARD_PER_HAND){
            if(whoBid==0) return true;
        }
        else {
            if(findPassCount()==TOTAL_PLAYER_COUNT-1 && findNotDecisionCount()==0){
                if(whoBid==0) return true;
            }
        }
        return false;
    }

    /**
     * Returns the suit with the most cards in whoBid's hand, using the same BidSelectionAI steps
     * as the trump timeout.
     */
    private int getCompetitorTrump(){
        return BidSelectionAI.getTypeWhichIsMaxCount(BidSelectionAI.cardCountsInOneCardType(players.get(whoBid).getCards()));
    }


    /**
     * Checks the three end conditions in order. If all seats passed, the current seat wins at
     * MIN_BID; for example, passes from 0, 1 and 2 advance the turn back to 0. A 16 bid is won by
     * the seat before the current one, because setSelectedBid already advanced the turn. Two
     * passes with nobody undecided leave whoBid as the winner.
     */
    private boolean tryBidIsOver(){
        if(findPassCount()== TOTAL_PLAYER_COUNT){
            whoBid = getRelativeTurn();
            bid =MIN_BID;
            setBid(whoBid);
            arrowsLayout.goneBidTexts();
            arrowsLayout.nextArrowForGommeli(whoBid);


            // The local winner goes on to choose trump, while other clients show the face-down
            // cards and wait for the trump and burial message.
            if(whoBid==0){
                openTrumpSelectionLayout();
            }
            else{
              showGommuluCards();
            }
            return true;
        }
        else if(bid== TOTAL_CARD_PER_HAND){

            // For example, if seat 1 bids 16, setSelectedBid moves the turn to 2, and
            // getPreviousTurn(2) gives 1.
            whoBid = getPreviousTurn(getRelativeTurn());
            setBid(whoBid);
            setRelativeTurn(whoBid);
            relativeTurnLastChangeFunction=30;
            arrowsLayout.goneBidTexts();
            arrowsLayout.nextArrowForGommeli(whoBid);


            if(whoBid==0){
                openTrumpSelectionLayout();

            }
            else{
                showGommuluCards();
            }
            return true;
        }
        else if(findPassCount()==TOTAL_PLAYER_COUNT-1 && findNotDecisionCount()==0){ // 2 pas bir ihale durumu

            // whoBid already holds the last seat that made a non-zero bid, because setSelectedBid
            // sets it on each such bid.
            setBid(whoBid);
            setRelativeTurn(whoBid);
            relativeTurnLastChangeFunction=31;
            arrowsLayout.goneBidTexts();
            arrowsLayout.nextArrowForGommeli(whoBid);


            if(whoBid==0){

                openTrumpSelectionLayout();
            }
            else{

                showGommuluCards();
            }
            return true;
        }

        return false;
    }

    /**
     * Called after each bid decision and at the start of the hand. Finished bidding sets
     * isBidSelected. Otherwise passed seats are skipped and, on the local turn, a fresh
     * BidSelectionLayout is opened with the current bid and the bid timer is started. An already
     * visible layout is not duplicated.
     */
    private void nextBid(){

        if(tryBidIsOver()){
            isBidSelected=true;
            return;
        }
        jumpThePassedPlayers();
        //s\u0131ra bende ise
        if(getRelativeTurn()==0){
            ((OnlineBatakActivity)onlineBatakActivity).resetGameFreezeTimer();

            if(bidSelectionLayout!=null&&bidSelectionLayout.isShow()) return;

            // Cleared here so the listener accepts exactly one choice from the new layout.
            bidClicked=false;
            bidSelectionLayout = new BidSelectionLayout(context,onBidSelectedListener,this,bid,BidSelectionLayout.GOMMELI_TYPE);

            bidSelectionLayout.show();

            if(PreferencesUtils.getPreferredSoundEffect(context)) onlineBatakActivity.playYourTurnSound();
            restartTimer(BID_SELECTION_TIMER_TYPE,handTime);
            onlineBatakActivity.sendNotification("El s\u0131ras\u0131 sizde!");
        }

    }


    // 0 birinci 1 ikinci oluyor listelerde...
    private int getPointOrder(){
        // Counts how many of the other two totals are strictly higher than the local total, so
        // ties do not lower the rank. For example, totals 6, 8, 2 give 1 (second place), and 5, 5,
        // 3 give 0.
        ArrayList<Integer> list = new ArrayList<>();
        int point = this.firstCompTotalPoint;
        list.add(secondCompTotalPoint);
        list.add(thirdCompTotalPoint);

        int result=0;
        for(int i=0;i<list.size();i++){
            if(point<list.get(i)){
                result++;
            }
        }
        return result;
    }


    /**
     * Removing a child shifts the later ones down, so j advances only past children that are kept,
     * and the loop runs the original count times. For example, [Own, X, Own] leaves [X].
     */
    private void removeAllGommeliCardViews(){

        int count = getChildCount();
        int j=0;
        for(int i=0;i<count;i++){
            if(getChildAt(j) instanceof OwnGommeliIskambilView){
                removeView(getChildAt(j));
            }
            else {
                j++;
            }
        }

    }

    /**
     * Makes own card views clickable by using each view as its own click listener. This lets the
     * local winner mark cards to bury during the ChangeCardLayout phase.
     */
    private void setClickListenerForOwnCardViews(){
        OwnGommeliIskambilView childView;
        for(int i=0;i<getChildCount();i++){

            if(getChildAt(i) instanceof OwnGommeliIskambilView){
                childView=(OwnGommeliIskambilView) getChildAt(i);

                // Only cards with type WILL_DROP_CARD are made selectable; others keep their type.
                if(childView.getCardType()==BaseIskambilView.WILL_DROP_CARD){
                    childView.setCardType(BaseIskambilView.WILL_SELECTION_CARD);
                    childView.setOnClickListener(childView);
                }
            }


        }
    }

    private void removeSelectedCardViews(){

        ArrayList<BaseIskambilView> gommeliChangedCardViews = new ArrayList<>();
        OwnGommeliIskambilView childView;
        for(int i=0;i<getChildCount();i++){
            if(getChildAt(i) instanceof OwnGommeliIskambilView){
                childView= (OwnGommeliIskambilView) getChildAt(i);
                // Own cards with type SELECTED_CARD become type REMOVED_CARD and slide off to the left by one screen
                // width.
                if(childView.getCardType()==BaseIskambilView.SELECTED_CARD){
                    childView.setCardType(BaseIskambilView.REMOVED_CARD);
                    gommeliChangedCardViews.add(childView);
                }
            }
        }

        // The animation slides the views left by one screen width, using twice the base
        // gone-transition duration and delay.
        Animations.animateRemoveTransitionX(context,gommeliChangedCardViews, -BatakApplication.metrics.widthPixels,this,GONE_TRANSITION_DURATION*2,GONE_TRANSITION_DELAY*2);
    }

    /**
     * Confirms the burial. Exactly four indexes are required, and otherwise only a toast is shown.
     * The steps are: lock, dismiss the layout, schedule the reveal dialog (200 ms, closed after 3
     * s), stop the timer, move the cards, redraw the hand, broadcast, then startGame. startGame
     * comes last because it requires the hands back at 16 and four burials recorded.
     */
    private ChangeCardLayout.OnChangeCardListener onChangeCardListener = new ChangeCardLayout.OnChangeCardListener(){

        @Override
        public void onChanged(final boolean autoClick) {
            if(isChangeCardClicked) return;
            BatakApplication.infoLog("GOMMELIBATAK","onChangeCardListener");
            if(selectedCardIndexes.size()==TOTAL_INVISIBLE_CARD_COUNT){

                if(!autoClick){
                    setAutoDropCount(0);
                }

                isChangeCardClicked=true;
                changeCardLayout.dismiss();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            reverseCardDialog = ReverseCardDialog.build(activity, invisibleCards, onReverseCardDialogListener);
                            reverseCardDialog.show();

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(onReverseCardDialogListener!=null) onReverseCardDialogListener.done();
                                }
                            },3000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },200);
                cancelTimer(-1);

                fromMe=true;

                // false is passed here because startGame must wait until trump and the burial have
                // been broadcast below.
                setDroppedAndInvisibleCardsToWhoBid(false);

                // All own card views are rebuilt from players.get(0), whose hand now includes the
                // four face-down cards instead of the buried ones.
                removeAllGommeliCardViews();
                players.get(0).addCardsToScreenForOnline(false);

                setTrumpCardType(trumpCardType,true);
                startGame();
            }
            else{
                BaseGameActivity.showToast(context,context.getString(R.string.selecteCardWarning), BaseActivity.ALERT);
            }

        }
    };

    /**
     * Ensures the reverse-card dialog is dismissed only once per hand. It is shared by the local
     * and remote reveal paths and cleared in resetObjects.
     */
    private boolean isReverseDialogDone=false;

    /**
     * Called by the 7 s or 3 s delayed runnables. isChangeCardClicked is cleared on every call,
     * before the once-only dismissal guard.
     */
    private ReverseCardDialog.OnReverseCardDialogListener onReverseCardDialogListener= new ReverseCardDialog.OnReverseCardDialogListener() {
        @Override
        public void done() {

            isChangeCardClicked=false;

            if(isReverseDialogDone)return;
            isReverseDialogDone=true;
            try {
                if(reverseCardDialog!=null) reverseCardDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    /**
     * Set in every constructor and used for preferences, layouts, dialogs, vibration and the
     * connection check.
     */
    private Context context;

}
