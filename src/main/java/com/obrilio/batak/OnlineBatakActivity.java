/*
 * Runs one online card-game room on the device: it reads the room, this player and its server seat
 * from the launch extras, builds the game view for the room's mode, and keeps seats, names and
 * scores in step with room updates. Server events arrive as Otto subscriber calls. New messages
 * are filtered by sender and by message token in handleMessageResponse, queued in
 * willProcessingMessages, and applied one at a time by triggerProcessingMessages, with the
 * processing flag released through onSimulateMessageFinished. Moves made on this device come back
 * through the send methods, which build tokened MessageData, batch them in messageDatas and flush
 * them through sendMessageToPeers, keeping the last batch in lastSentMessages so it can be sent
 * again after a room resync. Three Handlers watch the session: a room poll, a stalled-game report,
 * and a 20 second disconnect timeout. Interstitial ads from two networks are loaded shortly after
 * start and one is offered when the activity finishes.
 */
package com.obrilio.batak;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.base.BaseOnlineGameActivity;
import com.obrilio.batak.base.BusProvider;
import com.obrilio.batak.base.Method;
import com.obrilio.batak.batak.BatakGame;
import com.obrilio.batak.components.CreateNewRoomDialog;
import com.obrilio.batak.components.RankingLayout;
import com.obrilio.batak.constants.Constants;
import com.obrilio.batak.eslibatak.EsliBatakGame;
import com.obrilio.batak.gommeli.GommeliBatakGame;
import com.obrilio.batak.kozmaca.KozMacaGame;
import com.obrilio.batak.model.InfoMessage;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.model.Message;
import com.obrilio.batak.model.MessageData;
import com.obrilio.batak.model.Room;
import com.obrilio.batak.model.RoomState;
import com.obrilio.batak.model.User;
import com.obrilio.batak.notification.LocalPushNotification;
import com.obrilio.batak.responses.ConnectResponse;
import com.obrilio.batak.responses.ConnectionErrorResponse;
import com.obrilio.batak.responses.DisconnectResponse;
import com.obrilio.batak.responses.ErrorResponse;
import com.obrilio.batak.responses.GetInfoMessageResponse;
import com.obrilio.batak.responses.GetMessageResponse;
import com.obrilio.batak.responses.GetRoomResponse;
import com.obrilio.batak.responses.GetUsersResponse;
import com.obrilio.batak.responses.LeaveRoomResponse;
import com.obrilio.batak.responses.StatusCodes;
import com.obrilio.batak.responses.UserJoinedRoomResponse;
import com.obrilio.batak.responses.UserLeavedRoomResponse;
import com.obrilio.batak.responses.UserPausedRoomResponse;
import com.obrilio.batak.responses.UserResumedRoomResponse;
import com.obrilio.batak.retrofit.requests.SetLogStatusRequest;
import com.obrilio.batak.retrofit.responses.SetLogStatusResponse;
import com.obrilio.batak.retrofit.services.SetLogStatusService;
import com.obrilio.batak.utils.PreferencesUtils;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;
import com.obrilio.batak.utils.RoundedTransform;
import com.obrilio.batak.utils.Utils;
import com.safedk.android.internal.special.SpecialsBridge;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens to clicks on the ranking and volume buttons, and to Google Play Games client callbacks
 * that fill in the own profile and register for quest updates.
 */
public class OnlineBatakActivity extends BaseOnlineGameActivity implements
        View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, QuestUpdateListener {

    /**
     * Log tag for every infoLog and errorLog call in this class.
     */
    public static final String TAG = "OnlineBatakActivity";

    /**
     * name starts from the launch extras and is overwritten by setPlayerNameAndImages for seat 0
     * and by onConnected. userId is the application uid, and it is compared with each message's
     * userName to tell this device's own messages apart.
     */
    private String name = "", userId = "";
    /**
     * Fixed in onCreate and never replaced by updateRoom, so isValidRoom can compare every
     * incoming event against the room this screen was opened for. setLogStatusToServer also sends
     * this token.
     */
    private String roomToken = null;
    /**
     * MAX interstitial shown when the screen finishes, created in onCreate and destroyed in
     * onDestroy.
     */
    protected MaxInterstitialAd maxExitInterstitialAd;
    /**
     * Count of consecutive failed loads of the exit MAX ad; it sets the retry backoff and drops
     * back to 0 after a load succeeds.
     */
    private int retryAttemptForExit;
    /**
     * MAX interstitial used during play through showMaxAd and showAdmobAd.
     */
    protected MaxInterstitialAd maxInterstitialAd;
    /**
     * Backoff counter for maxInterstitialAd, kept the same way as retryAttemptForExit.
     */
    private int retryAttempt;
    /**
     * Own user object from the extras, sent in the DISCONNECT_TO_ROOM request by leaveRoom.
     */
    private User me;
    /**
     * Latest room snapshot. updateRoom replaces it on every room or user event, and its token is
     * placed on every outgoing request.
     */
    private Room room;
    /**
     * Occupied seats keyed by userId, rebuilt from scratch in each updateRoom. Its size equal to
     * userCount means the room is full, and that arms the start poll.
     */
    private HashMap<String, User> players = new HashMap<>();
    /**
     * Tokens of every message seen or sent, used to skip duplicates. It is cut to its newest 20
     * entries each time a new deal is accepted.
     */
    private ArrayList<String> messageIds = new ArrayList<>();
    /**
     * userIds of players the server reports as paused; generatePausedPlayers turns this list into
     * the reconnect banner and the isAnyPausedUser flag.
     */
    private ArrayList<String> pausedPlayers = new ArrayList<>();
    /**
     * Last batch handed to sendMessageToPeers, or parked there while offline. It is cleared once
     * an opponent's move is accepted, and GetRoomResponse compares its last token with the server
     * history to decide whether to send it again.
     */
    private ArrayList<MessageData> lastSentMessages = new ArrayList<>();
    /**
     * Outgoing messages not yet sent. Bids can be deferred and trump messages are only queued
     * here, so several moves can leave together in one batch.
     */
    private ArrayList<MessageData> messageDatas = new ArrayList<>();
    /**
     * FIFO of received messages waiting to be applied; only the head is taken, and only while
     * processing is false.
     */
    private ArrayList<MessageData> willProcessingMessages = new ArrayList<>();
    /**
     * Tokens taken off the queue, kept for diagnostic reports and cut to the newest 20 at each new
     * deal.
     */
    private ArrayList<String> processedMessages = new ArrayList<>();

    /**
     * Tokens of every accepted deal message. This list is not trimmed, so a deal token seen before
     * is skipped even after reset.
     */
    private ArrayList<String> buildCardsTokens = new ArrayList<>();

    /**
     * True from the moment a deal is accepted until reset(). While it is true, a second deal with
     * a new token counts as a build error, and updateRoom does not arm the start poll.
     */
    private boolean isCardsBuildReceived = false;
    /**
     * Set once this screen has left or lost the room. It silences error responses and the timeout
     * and freeze handling.
     */
    private boolean isLeaveRoom = false;
    /**
     * True while one queued message is being applied; see triggerProcessingMessages.
     */
    private boolean processing = false;

    /**
     * Own server seat from the extras. relativeTurnIndex and turnIndex rotate seats around it.
     */
    private int turn;
    /**
     * Seat count from the room, kept at 4 if reading it fails. It is the modulus of all seat
     * arithmetic.
     */
    private int userCount = 4;
    /**
     * Mode number parsed from the room properties in setGame. It picks the game view and indexes
     * CreateNewRoomDialog.gameModes in leaveRoom.
     */
    private int gameMode = 0;
    /**
     * Number of deals accepted on this screen; it is only logged.
     */
    private int dealCount = 0;
    /**
     * Turn time in milliseconds that restartTimer uses when a paused or reconnected player's turn
     * resumes. setRoomProperties updates it only after a successful parse.
     */
    private int handTimeInt = 20000;
    /**
     * Token of the current deal. While it is empty, hand, bid and trump messages are recorded but
     * not applied. Every outgoing token ends with it, which keeps tokens distinct across deals.
     */
    private String lastBuildCardsMessageToken = "";
    /**
     * The deal message that was accepted, compared with any later deal in the same round.
     */
    private MessageData buildCardsMessageData = null;

    /**
     * Diagnostic flags set when a deal, card, bid or trump message arrives out of order. Each new
     * deal and reset() clear them.
     */
    public boolean isBuilCardError = false;
    public boolean isHandPlayedWrongTime = false;
    public boolean isBidWrongTime = false;
    public boolean isTrumpWrongTime = false;

    private ImageView trumpImg, ownImg, firstAgainistImg, secondAgainistImg, thirdAgainistImg,
            volumeImg;
    /**
     * Seat text views: relative seat 0 uses the own views, 1 the first opponent, 2 the second
     * opponent (the third opponent views in GommeliBatakGame), and 3 the third opponent.
     */
    private TextView ownPointTV, firstAgainistPointTV, secondAgainistPointTV, thirdAgainistPointTV,
            roomTokenTV, ownTotalPointTV, firstAgainistTotalPointTV, secondAgainistTotalPointTV,
            ownNameTV, firstAgainistNameTV, secondAgainistNameTV, thirdAgainistNameTV,
            thirdAgainistTotalPointTV, firstAgainistLevelTV, secondAgainistLevelTV, ownLevelTV,
            thirdAgainistLevelTV, ownRankTV, firstAgainistRankTV, secondAgainistRankTV,
            thirdAgainistRankTV, remainingTimeTV, loadingTextV, centerLoadingTextV;
    private LinearLayout loadingLL, centerLoadingLL, gameContainerLL, firstAgainistLL,
            secondAgainistLL, thirdAgainistLL;
    /**
     * Match-parent layout used when the game view is added to gameContainerLL.
     */
    private FrameLayout.LayoutParams params;
    private ImageView rankingImg;
    /**
     * Created on the first tap of the ranking button and then reused.
     */
    private RankingLayout rankingLayout;
    private FrameLayout rankingLayoutFL;

    /**
     * Copy of the last message batch that passed the sender filter in handleMessageResponse,
     * dumped into diagnostic reports.
     */
    private ArrayList<MessageData> historicalMessages = new ArrayList<>();

    private Handler messageTimer = new Handler();
    /**
     * Room poll. While a game is running it asks the server for the room state, then arms the
     * freeze check: 45 s in GommeliBatakGame before trump is chosen, and 35 s in every other case.
     */
    private Runnable messageRunnable = new Runnable() {

        @Override
        public void run() {

            if (batakGame.isGameResume()) {
                BatakApplication.infoLog(TAG, "connected update room 3");
                RoomState roomState = new RoomState();
                roomState.setRoomToken(room.getRoomToken());
                emit(Method.UPDATE_ROOM, roomState);

                // Removing any pending freeze check first keeps at most one queued, so each poll
                // restarts the countdown instead of adding another.
                gameFreezeHandler.removeCallbacks(gameFreezeRunnable);

                if (batakGame instanceof GommeliBatakGame) {
                    if (batakGame.isTrumpSelected()) {
                        gameFreezeHandler.postDelayed(gameFreezeRunnable, 35000);
                    } else {
                        gameFreezeHandler.postDelayed(gameFreezeRunnable, 45000);
                    }
                } else {
                    gameFreezeHandler.postDelayed(gameFreezeRunnable, 35000);
                }

            }
        }
    };

    private boolean isGameFreeze = false;
    private Handler gameFreezeHandler = new Handler();
    /**
     * Fires when no new message has arrived within the poll window. It asks for the room again and
     * builds a report whose content depends on whether the stalled move belongs to this player.
     */
    private Runnable gameFreezeRunnable = new Runnable() {

        @Override
        public void run() {

            RoomState roomState = new RoomState();
            roomState.setRoomToken(room.getRoomToken());
            emit(Method.UPDATE_ROOM, roomState);

            boolean isTurn = false;
            // In EsliBatakGame the move is ours at relative seat 0 unless the partner bid (whoBid
            // 2), or at relative seat 2 when this player bid (whoBid 0), because this device then
            // plays the partner's cards.
            if (batakGame instanceof EsliBatakGame) {
                if ((batakGame.getRelativeTurn() == 0 && batakGame.getWhoBid() != 2) || (batakGame.getRelativeTurn() == 2 && batakGame.getWhoBid() == 0)) {
                    isTurn = true;
                }
            } else {
                if (batakGame.getRelativeTurn() == 0) {
                    isTurn = true;
                }
            }

            // Builds a compact list of the last received batch, as token, seat and sender, for the
            // report.
            StringBuilder stringBuilder = new StringBuilder();
            ArrayList<MessageData> histMessages = getHistoricalMessages();
            if (histMessages != null && histMessages.size() > 0) {
                for (int i = 0; i < histMessages.size(); i++) {
                    MessageData data = histMessages.get(i);
                    if (data != null) {
                        stringBuilder.append("{ token:" + data.messageToken + " turn:" + data.turn + " username:" + data.userName + "},");
                    }
                }
            }

            // A stall on our own move is reported whatever the connection state. A stall on
            // someone else's move is reported only while still in the room, still running and
            // connected, and it sets isGameFreeze, which leaveRoom sends to analytics.
            if (isTurn) {
                setLogStatusToServer();
                FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("Sıra bende ama sıkıntı var galiba gammode="
                        + gameMode + " isConnected=" + isConnected + " isLeaveRoom=" + isLeaveRoom + " isAnyPlayerPause=" + isAnyPausedUser + " isFinishing=" + isFinishing() + " isGameResume=" + batakGame.isGameResume() + " roomtoken=" + room.getRoomToken() + " handcount=" + (batakGame.getHandCount() - 1) + " client turn=" + turn + "    remaningcardcount " + (BaseBatakGame.TOTAL_CARD_COUNT - batakGame.getAllDroppedCards().size()) + " relativeTurnLastChangeFunction=" + batakGame.getRelativeTurnLastChangeFunction() + " trumpCardType=" + batakGame.getTrumpCardType() + " whoBid=" + batakGame.getWhoBid() + stringBuilder.toString()));
            } else {
                if (!isFinishing() && !isLeaveRoom) {

                    if (batakGame.isGameResume() && isConnected()) {

                        isGameFreeze = true;

                        setLogStatusToServer();
                        FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("Oyun dondu gammode="
                                + gameMode + " roomtoken=" + room.getRoomToken() + " handcount=" + (batakGame.getHandCount() - 1) + " client turn=" + turn + "    remaningcardcount " + (BaseBatakGame.TOTAL_CARD_COUNT - batakGame.getAllDroppedCards().size()) + " relativeTurnLastChangeFunction=" + batakGame.getRelativeTurnLastChangeFunction() + " trumpCardType=" + batakGame.getTrumpCardType() + " whoBid=" + batakGame.getWhoBid() + stringBuilder.toString()));

                        BatakApplication.errorLog(TAG, "Oyun dondu gammode=" + gameMode + " roomtoken=" + room.getRoomToken() + " client turn=" + turn + "    remaningcardcount " + (BaseBatakGame.TOTAL_CARD_COUNT - batakGame.getAllDroppedCards().size()) + " relativeTurnLastChangeFunction=" + batakGame.getRelativeTurnLastChangeFunction() + " trumpCardType=" + batakGame.getTrumpCardType() + " whoBid=" + batakGame.getWhoBid() + stringBuilder.toString());
                    }

                }
            }
        }
    };

    private Handler connectionTimeoutHandler = new Handler();
    /**
     * Armed for 20 s by DisconnectResponse and cancelled by ConnectResponse. If the connection is
     * still down and the room was not left in the meantime, it alerts and leaves the room.
     */
    private Runnable connectionTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            try {

                if (!isConnected && !isLeaveRoom) {
                    showAlert("Oda ile bağlantı koptu");
                    leaveRoom();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // isPause is kept in step with the lifecycle: cleared in onResume and onStart, set in
        // onPause and onStop.
        isPause = false;

    }

    @Override
    protected void onStart() {
        super.onStart();
        isPause = false;
        // Reconnects the Play Games client when the activity becomes visible again; onConnected
        // then refreshes the own profile.
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isPause = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onDestroy() {
        // Ads are destroyed before super.onDestroy so finish() below does not show them.
        LocalPushNotification.clearNotifications(this);

        if (maxExitInterstitialAd != null) {
            maxExitInterstitialAd.destroy();
        }

        if (maxInterstitialAd != null) {
            maxInterstitialAd.destroy();
        }

        super.onDestroy();
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // All three Handlers are cleared so no poll, freeze report or timeout runs against a
        // destroyed activity.
        messageTimer.removeCallbacks(messageRunnable);
        gameFreezeHandler.removeCallbacks(gameFreezeRunnable);
        connectionTimeoutHandler.removeCallbacks(connectionTimeoutRunnable);

        try {
            BatakApplication.infoLog("CANCEL TIMER", "2");
            if (batakGame != null) {
                // -1 is the same argument the send methods pass to cancelTimer.
                batakGame.cancelTimer(-1);
            }

            // The Play Games client is disconnected only if connected; onStart reconnects it.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }

            // onDestroy can run without finish() having been called. The exit ads are not shown
            // then, since they were destroyed above.
            if (!isFinishing()) {
                finish();
            }
            if (batakGame != null) {
                // Releases the game view's bitmaps. Any exception in this cleanup is swallowed so
                // destruction completes.
                batakGame.clearAllBitmap();
            }
        } catch (Exception ignored) {

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without extras, or without a room in them, the rooms screen is restarted as a fresh task
        // that clears the back stack, and setup stops before any view is bound.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appwrap_online_batak_activity);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            room = (Room) extras.getSerializable("room");
            if (room == null) {
                Intent intent = new Intent(this, RoomsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                return;
            }

            roomToken = room.getRoomToken();
            name = extras.getString("name");

            userId = BatakApplication.getInstance().uid;

            // Own level, rank, score and finish percentage from the extras; they fill base-class
            // fields used by the profile views.
            ownPlayerLevel = extras.getInt("level");
            rank = extras.getLong("rank");
            score = extras.getLong("score");
            me = (User) extras.getSerializable("me");
            finishPercent = extras.getInt("finishPercent");

            turn = extras.getInt("turn");

            // Launch origin; it is used only in the crash report below.
            int from = extras.getInt("from");

            // If reading the seat count fails, userCount stays 4 and the failure is reported with
            // the launch values.
            try {
                userCount = room.getMaxUserCount();
            } catch (Exception e) {
                setLogStatusToServer();
                if (room == null) {
                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException("room=null " + " userId=" + userId + " name=" + name + " turn=" + turn + " from=" + from + " " + e.getMessage()));
                } else {
                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException("room=" + room.getRoomToken() + "  userId=" + userId + " name=" + name + " turn=" + turn + " from=" + from + " " + e.getMessage()));
                }
            }

            // Starts with no deal token, so incoming moves wait until the first deal is accepted.
            lastBuildCardsMessageToken = "";

            BatakApplication.infoLog("USER INFO", "id " + userId + " name " + name + " turn " + turn);
            BatakApplication.infoLog("ROOM TOKEN ONCREATE", room.getRoomToken());
            BatakApplication.infoLog("GAME MODE", gameMode + "");

        } else {
            Intent intent = new Intent(this, RoomsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        // Keeps the display on during play; onDestroy and leaveRoom clear the flag.
        keepScreenOn();

        // Order matters: setViews binds the containers setGame fills, and setGame creates
        // batakGame before updateRoom reads its state and type to place players in seats.
        setViews();
        setGame();
        roomTokenTV.setVisibility(View.GONE);
        updateRoom(room);

        // The first room request. Its GetRoomResponse fills seats and replays any history.
        RoomState roomState = new RoomState();
        roomState.setRoomToken(room.getRoomToken());
        emit(Method.UPDATE_ROOM, roomState);

        // Ads load 2.5 s later. By then the two MAX objects created below exist, so
        // requestNewMaxInterstitial and requestNewMaxExitInterstitial find them non-null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAds();
            }
        }, 2500);

        maxExitInterstitialAd = new MaxInterstitialAd(getString(R.string.max_exit_ad_id), this);
        maxInterstitialAd = new MaxInterstitialAd(getString(R.string.max_screen_ad_id), this);

    }

    @Override
    public void finish() {
        super.finish();

        // At most 10 ads per application run are attempted, none once onDestroy has destroyed
        // them. The exit ad is chosen by the stored ad show type: type 4 tries MAX first,
        // anything else tries AdMob first.
        if (BatakApplication.getInstance().adCount < Constants.AD_SHOW_COUNT_IN_SESSION && !isDestroyed()) {
            // Stored ad show type 4 (FULL_MAX_AD_SHOW_TYPE) puts MAX first; any other value puts
            // AdMob first. Each show method falls back to the other network.
            if (ProfileInfoSharedPreferences.getAdShowType(this) == Constants.FULL_MAX_AD_SHOW_TYPE) {
                showMaxExitAd();
            } else {
                showAdmobExitAd();
            }
        }

        // Returns RESULT_OK with an empty intent to the launching screen.
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);

    }

    @Override
    public void onBackPressed() {

        // During a running game, Back asks for confirmation and Yes calls finish(), which offers
        // the exit ad. Outside a game, Back behaves normally.
        if (batakGame.isGameResume()) {

            try {


                AlertDialog.Builder dialog = new AlertDialog.Builder(this);

                dialog.setTitle(getString(R.string.warning));
                dialog.setMessage(getString(R.string.quitMessage)).setCancelable(
                        false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });

                AlertDialog alert = dialog.create();
                try {
                    alert.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Ranking is refreshed on every tap with the current totals and hand counts. Nothing
        // happens before the game view exists.
        if (v == rankingImg) {
            if (batakGame == null) {
                return;
            }

            if (rankingLayout == null) {
                rankingLayout = new RankingLayout(this, rankingLayoutFL, batakGame.getGameMode());


            }

            rankingLayout.sendValues(name, firstCompName, secondCompName, thirdCompName, batakGame.getFirstCompTotalPoint(),
                    batakGame.getSecondCompTotalPoint(),
                    batakGame.getThirdCompTotalPoint(),
                    batakGame.getFourCompTotalPoint(), batakGame.getHandCount(), batakGame.totalhandCount);


            try {
                rankingLayout.show();
            } catch (Exception ignored) {
            }
        } else if (v == volumeImg) {
            // Toggles the sound preference and reads it back to choose the icon, so the icon
            // always matches the stored value.
            PreferencesUtils.setPreferredSoundEffect(this,
                    !PreferencesUtils.getPreferredSoundEffect(this));
            if (PreferencesUtils.getPreferredSoundEffect(this)) {
                volumeImg.setImageResource(R.drawable.volume_high);
            } else {
                volumeImg.setImageResource(R.drawable.volume_off);
            }
        }
    }

    /**
     * Binds all seat, loading and control views. The ranking button stays hidden until the first
     * deal arrives, the timer text until setRemaningTime, and the trump icon until setTrumpImage.
     */
    private void setViews() {
        volumeImg = findViewById(R.id.volumeImg);
        volumeImg.setOnClickListener(this);

        if (PreferencesUtils.getPreferredSoundEffect(this)) {
            volumeImg.setImageResource(R.drawable.volume_high);
        } else {
            volumeImg.setImageResource(R.drawable.volume_off);
        }

        roomTokenTV = findViewById(R.id.roomTokenTV);

        centerLoadingTextV = findViewById(R.id.centerLoadingTextV);
        centerLoadingLL = findViewById(R.id.centerLoadingLL);
        // The centre banner shows waiting, start and info messages; it starts hidden.
        centerLoadingLL.setVisibility(View.GONE);

        rankingLayoutFL = findViewById(R.id.rankingLayoutFL);
        gameContainerLL = findViewById(R.id.gameContainerLL);

        firstAgainistLL = findViewById(R.id.firstAgainistLL);
        secondAgainistLL = findViewById(R.id.secondAgainistLL);
        thirdAgainistLL = findViewById(R.id.thirdAgainistLL);

        firstAgainistLL.setVisibility(View.VISIBLE);
        secondAgainistLL.setVisibility(View.VISIBLE);
        thirdAgainistLL.setVisibility(View.VISIBLE);

        secondAgainistNameTV = findViewById(R.id.secondAgainistNameTV);
        secondAgainistPointTV = findViewById(R.id.secondAgainistPointTV);
        secondAgainistTotalPointTV = findViewById(R.id.secondAgainistTotalPointTV);

        secondAgainistLevelTV = findViewById(R.id.secondAgainistLevelTV);
        secondAgainistRankTV = findViewById(R.id.secondAgainistRankTV);

        firstAgainistNameTV = findViewById(R.id.firstAgainistNameTV);
        firstAgainistPointTV = findViewById(R.id.firstAgainistPointTV);
        firstAgainistTotalPointTV = findViewById(R.id.firstAgainistTotalPointTV);

        firstAgainistLevelTV = findViewById(R.id.firstAgainistLevelTV);
        firstAgainistRankTV = findViewById(R.id.firstAgainistRankTV);

        thirdAgainistNameTV = findViewById(R.id.thirdAgainistNameTV);
        thirdAgainistPointTV = findViewById(R.id.thirdAgainistPointTV);
        thirdAgainistTotalPointTV = findViewById(R.id.thirdAgainistTotalPointTV);

        thirdAgainistLevelTV = findViewById(R.id.thirdAgainistLevelTV);
        thirdAgainistRankTV = findViewById(R.id.thirdAgainistRankTV);

        remainingTimeTV = findViewById(R.id.remainingTimeTV);
        remainingTimeTV.setVisibility(View.GONE);

        ownPointTV = findViewById(R.id.ownPointTV);
        ownNameTV = findViewById(R.id.ownNameTV);
        ownLevelTV = findViewById(R.id.ownLevelTV);
        ownTotalPointTV = findViewById(R.id.ownTotalPointTV);
        ownRankTV = findViewById(R.id.ownRankTV);

        ownImg = findViewById(R.id.ownImg);
        secondAgainistImg = findViewById(R.id.secondAgainistImg);
        firstAgainistImg = findViewById(R.id.firstAgainistImg);
        thirdAgainistImg = findViewById(R.id.thirdAgainistImg);

        trumpImg = findViewById(R.id.trumpImg);

        rankingImg = findViewById(R.id.rankingImg);
        rankingImg.setOnClickListener(this);
        rankingImg.setVisibility(View.GONE);

        //Loading
        loadingTextV = findViewById(R.id.loadingTextV);

        ownNameTV.setVisibility(View.VISIBLE);
        firstAgainistNameTV.setVisibility(View.VISIBLE);
        secondAgainistNameTV.setVisibility(View.VISIBLE);
        thirdAgainistNameTV.setVisibility(View.VISIBLE);

        ownPointTV.setVisibility(View.VISIBLE);
        firstAgainistPointTV.setVisibility(View.VISIBLE);
        secondAgainistPointTV.setVisibility(View.VISIBLE);
        thirdAgainistPointTV.setVisibility(View.VISIBLE);

        ownTotalPointTV.setVisibility(View.VISIBLE);
        firstAgainistTotalPointTV.setVisibility(View.VISIBLE);
        secondAgainistTotalPointTV.setVisibility(View.VISIBLE);
        thirdAgainistTotalPointTV.setVisibility(View.VISIBLE);

        loadingLL = findViewById(R.id.loadingLL);
        // The top banner is for connection and paused-player notices; it starts hidden.
        loadingLL.setVisibility(View.GONE);

        trumpImg.setVisibility(View.GONE);
        remainingTimeTV.setVisibility(View.GONE);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Exposes the current room snapshot, which updateRoom replaces.
     */
    public Room getRoom() {
        return room;
    }

    /**
     * Reads the mode from the room, checks the seat count against it, and puts the matching game
     * view into gameContainerLL.
     */
    private void setGame() {

        // The game mode property is a string and is parsed below. A missing or bad value, or no
        // properties at all, leaves mode 0.
        String gameModeStr = room.getProperties() != null ? room.getProperties().get("gameMode") : null;

        // gameModeInt and the gameMode field take the same parsed value. Seat-count checks below
        // use the local one.
        int gameModeInt = 0;

        if (room.getProperties() != null) {
            if (gameModeStr != null) {
                try {
                    gameModeInt = Integer.parseInt(gameModeStr);
                    gameMode = gameModeInt;
                } catch (NumberFormatException ex) {

                    setLogStatusToServer();

                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Gamemode null sıkıntı var roomtoken= " + room.getRoomToken()));

                    BatakApplication.errorLog(TAG, "Gamemode null sıkıntı var roomtoken= " + room.getRoomToken());
                }
            } else {

                setLogStatusToServer();

                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Gamemode null sıkıntı var roomtoken= " + room.getRoomToken()));

                BatakApplication.errorLog(TAG, "Gamemode null sıkıntı var roomtoken= " + room.getRoomToken());
            }
        } else {

            setLogStatusToServer();

            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Room properties null sıkıntı var roomtoken= " + room.getRoomToken()));

            BatakApplication.errorLog(TAG, "Room properties null sıkıntı var roomtoken= " + room.getRoomToken());
        }

        // GommeliBatakGame is a three-seat game and every other mode expects TOTAL_PLAYER_COUNT
        // seats. A mismatch is only reported and play continues with userCount.
        if (gameModeInt == BaseBatakGame.GOMMELI_MODE) {
            if (userCount != 3) {

                setLogStatusToServer();

                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Gommeli batak usercont wrong " + userCount + " roomtoken= " + room.getRoomToken()));

                BatakApplication.errorLog(TAG, "Gommeli batak usercont wrong " + userCount + " roomtoken= " + room.getRoomToken());
            }
        } else {
            if (userCount != BaseBatakGame.TOTAL_PLAYER_COUNT) {

                setLogStatusToServer();
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Diger batak usercont wrong " + userCount + " roomtoken= " + room.getRoomToken()));

                BatakApplication.errorLog(TAG, "Diger batak usercont wrong " + userCount + " roomtoken= " + room.getRoomToken());
            }
        }


        // The second opponent slot is visible by default and hidden for the three-player mode,
        // whose opponents sit in the first and third slots.
        setThirdPlayerVisibilty(View.VISIBLE);
        // Clears any earlier game view so only one is attached.
        gameContainerLL.removeAllViews();
        if (gameModeInt == BaseBatakGame.SINGLE_MODE) {
            batakGame = new BatakGame(this);
        } else if (gameModeInt == BaseBatakGame.ESLI_MODE) {
            batakGame = new EsliBatakGame(this);
        } else if (gameModeInt == BaseBatakGame.KOZ_MACA) {
            batakGame = new KozMacaGame(this);
        } else if (gameModeInt == BaseBatakGame.GOMMELI_MODE) {
            setThirdPlayerVisibilty(View.GONE);
            batakGame = new GommeliBatakGame(this);
        }

        gameContainerLL.addView(batakGame, params);
    }

    /**
     * Shows or hides the image and layout of the second opponent slot.
     */
    private void setThirdPlayerVisibilty(int visibility) {
        secondAgainistImg.setVisibility(visibility);
        secondAgainistLL.setVisibility(visibility);
    }

    /**
     * Asks the server, through the Retrofit service, to keep logs for this room. The call is
     * asynchronous and its outcome is ignored. It is placed next to every Crashlytics report so
     * server logs can be matched to it.
     */
    public void setLogStatusToServer() {

        SetLogStatusRequest request = new SetLogStatusRequest();
        request.setRoomToken(roomToken);
        request.setSaveLog(true);

        authRetrofit.create(SetLogStatusService.class).setLogStatus(request).enqueue(new Callback<SetLogStatusResponse>() {
            @Override
            public void onResponse(Call<SetLogStatusResponse> call, Response<SetLogStatusResponse> response) {

            }

            @Override
            public void onFailure(Call<SetLogStatusResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Once the session ad limit in BatakApplication.adCount is reached, nothing is loaded.
     * Otherwise an exit ad and an in-game ad are requested from both networks, so the show methods
     * have a fallback.
     */
    public void loadAds() {
        if (BatakApplication.getInstance().adCount < Constants.AD_SHOW_COUNT_IN_SESSION) {
            requestNewInterstitialAdmobExitAd();
            requestNewMaxExitInterstitial();

            requestNewInterstitialAdmobAd();
            requestNewMaxInterstitial();
        }
    }

    /**
     * Starts loading the in-game MAX ad and keeps retrying failed loads. A success resets the
     * backoff counter.
     */
    private void requestNewMaxInterstitial() {

        try {
            if (maxInterstitialAd != null) {
                maxInterstitialAd.loadAd();
                maxInterstitialAd.setListener(new MaxAdListener() {
                    @Override
                    public void onAdLoaded(MaxAd maxAd) {

                        Log.d("MAX ADS", "onAdLoaded");
                        // Reset retry attempt
                        retryAttempt = 0;
                    }

                    @Override
                    public void onAdLoadFailed(String s, MaxError maxError) {

                        if (maxError != null) {
                            Log.d("MAX ADS", "onAdLoadFailed " + maxError.getCode());
                        }

                        // Retry with exponentially higher delays, up to 64 seconds

                        retryAttempt++;
                        // Delay is 2 to the power min(6, attempt) seconds: attempt 1 waits 2 s,
                        // attempt 3 waits 8 s, and attempt 6 or later waits the 64 s ceiling.
                        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                maxInterstitialAd.loadAd();
                            }
                        }, delayMillis);

                    }

                    @Override
                    public void onAdDisplayed(MaxAd maxAd) {

                        Log.d("MAX ADS", "onAdDisplayed");

                    }

                    @Override
                    public void onAdClicked(MaxAd maxAd) {

                    }

                    @Override
                    public void onAdHidden(MaxAd maxAd) {

                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {

                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same load-and-retry cycle as requestNewMaxInterstitial, with its own counter so the two ads
     * back off independently.
     */
    private void requestNewMaxExitInterstitial() {
        try {
            if (maxExitInterstitialAd != null) {
                maxExitInterstitialAd.loadAd();
                maxExitInterstitialAd.setListener(new MaxAdListener() {
                    @Override
                    public void onAdLoaded(MaxAd maxAd) {

                        Log.d("MAX ADS", "onAdLoaded");
                        // Reset retry attempt
                        retryAttemptForExit = 0;
                    }

                    @Override
                    public void onAdLoadFailed(String s, MaxError maxError) {

                        if (maxError != null) {
                            Log.d("MAX ADS", "onAdLoadFailed " + maxError.getCode());
                        }
                        // Retry with exponentially higher delays, up to 64 seconds

                        retryAttemptForExit++;
                        // Same backoff formula: attempt 2 waits 4 s and attempt 7 waits 64 s.
                        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttemptForExit)));

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                maxExitInterstitialAd.loadAd();
                            }
                        }, delayMillis);

                    }

                    @Override
                    public void onAdDisplayed(MaxAd maxAd) {

                        Log.d("MAX ADS", "onAdDisplayed");

                    }

                    @Override
                    public void onAdClicked(MaxAd maxAd) {

                    }

                    @Override
                    public void onAdHidden(MaxAd maxAd) {

                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {

                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the AdMob exit interstitial into the inherited interstitialAdmobExitAd field. Any
     * exception thrown while starting the request is swallowed.
     */
    private void requestNewInterstitialAdmobExitAd() {
        try {
            AdRequest interstitialRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, getString(R.string.online_exit_ad_id),
                    interstitialRequest, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            // The interstitialAd reference will be null until
                            // an ad is loaded.
                            Log.d(TAG, "Admob Main Screen Ad Load");
                            interstitialAdmobExitAd = interstitialAd;
                            Log.i(TAG, "onAdLoaded");

                            interstitialAdmobExitAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    Log.d("TAG", "The ad was dismissed.");
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show.
                                    Log.d("TAG", "The ad failed to show.");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when fullscreen content is shown.
                                    // Make sure to set your reference to null so you don't
                                    // show it a second time.

                                    interstitialAdmobExitAd = null;

                                    Log.d("TAG", "The ad was shown.");
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Handle the error
                            Log.i(TAG, loadAdError.getMessage());
                            // A failed load leaves the field null, so the show methods use the MAX
                            // ad instead.
                            interstitialAdmobExitAd = null;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the AdMob in-game interstitial into interstitialAdmobAd, with the same clearing rules
     * as the exit ad.
     */
    private void requestNewInterstitialAdmobAd() {
        try {
            AdRequest interstitialRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, getString(R.string.online_ad_id),
                    interstitialRequest, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            // The interstitialAd reference will be null until
                            // an ad is loaded.
                            Log.d(TAG, "Admob Main Screen Ad Load");
                            interstitialAdmobAd = interstitialAd;
                            Log.i(TAG, "onAdLoaded");

                            interstitialAdmobAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    Log.d("TAG", "The ad was dismissed.");
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show.
                                    Log.d("TAG", "The ad failed to show.");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when fullscreen content is shown.
                                    // Make sure to set your reference to null so you don't
                                    // show it a second time.
                                    interstitialAdmobAd = null;
                                    Log.d("TAG", "The ad was shown.");
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Handle the error
                            Log.i(TAG, loadAdError.getMessage());
                            interstitialAdmobAd = null;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows an exit ad at most once every 2 minutes (2 * 60 * 1000 = 120000 ms since the time
     * stored in preferences). The count and timestamp are updated before the show, even when
     * neither ad is ready.
     */
    public void showMaxExitAd() {
        try {

            if (System.currentTimeMillis() > ProfileInfoSharedPreferences.getAdMilles(this) + (2 * 60 * 1000)) {
                BatakApplication.getInstance().adCount++;
                ProfileInfoSharedPreferences.setAdMilles(this, System.currentTimeMillis());

                // MAX first; the AdMob exit ad is used only when the MAX object is null.
                if (maxExitInterstitialAd != null) {
                    maxExitInterstitialAd.showAd();
                } else if (interstitialAdmobExitAd != null) {
                    SpecialsBridge.interstitialAdShow(interstitialAdmobExitAd, this);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In-game counterpart of showMaxExitAd, with the same 2 minute gap and MAX-first order.
     */
    public void showMaxAd() {
        try {

            if (System.currentTimeMillis() > ProfileInfoSharedPreferences.getAdMilles(this) + (2 * 60 * 1000)) {
                BatakApplication.getInstance().adCount++;
                ProfileInfoSharedPreferences.setAdMilles(this, System.currentTimeMillis());


                if (maxInterstitialAd != null) {
                    maxInterstitialAd.showAd();
                } else if (interstitialAdmobAd != null) {
                    SpecialsBridge.interstitialAdShow(interstitialAdmobAd, this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exit ad with AdMob first. The MAX exit ad is used when no AdMob ad is loaded, which includes
     * after one was shown, since showing clears the field.
     */
    public void showAdmobExitAd() {
        try {

            if (System.currentTimeMillis() > ProfileInfoSharedPreferences.getAdMilles(this) + (2 * 60 * 1000)) {
                BatakApplication.getInstance().adCount++;
                ProfileInfoSharedPreferences.setAdMilles(this, System.currentTimeMillis());
                if (interstitialAdmobExitAd != null) {
                    SpecialsBridge.interstitialAdShow(interstitialAdmobExitAd, this);
                } else if (maxExitInterstitialAd != null) {
                    maxExitInterstitialAd.showAd();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In-game ad with AdMob first and MAX as fallback, under the same 2 minute gap and counting.
     */
    public void showAdmobAd() {
        try {

            if (System.currentTimeMillis() > ProfileInfoSharedPreferences.getAdMilles(this) + (2 * 60 * 1000)) {
                BatakApplication.getInstance().adCount++;
                ProfileInfoSharedPreferences.setAdMilles(this, System.currentTimeMillis());
                if (interstitialAdmobAd != null) {
                    SpecialsBridge.interstitialAdShow(interstitialAdmobAd, this);
                } else if (maxInterstitialAd != null) {
                    maxInterstitialAd.showAd();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds seat state from a room snapshot: it refreshes players and seat views, clears empty
     * seats, sets the centre banner, and arms the start poll once the room is full and no deal has
     * been accepted.
     */
    private void updateRoom(Room room) {
        if (room == null) {
            return;
        }

        BatakApplication.infoLog(TAG, "room updated");

        BatakApplication.infoLog("ROOM TOKEN UPDATEROOM", room.getRoomToken());

        BatakApplication.infoLog(TAG, this.room.getRoomToken() + " " + room.getRoomToken());
        String newGameMode = room.getProperties() != null ? room.getProperties().get("gameMode") : null;
        BatakApplication.infoLog(TAG, gameMode + " " + newGameMode);

        // A different token is only reported; the new snapshot is still adopted below.
        if (!this.room.getRoomToken().equals(room.getRoomToken())) {
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("updateRoom roomtoken değişmiş  eski roomtoken= " + this.room.getRoomToken() + " yeni roomtoken= " + room.getRoomToken() + " eski gameMode= " + gameMode + " yeni gameMode= " + newGameMode));

            BatakApplication.errorLog(TAG, "updateRoom roomtoken değişmiş  eski roomtoken= " + this.room.getRoomToken() + " yeni roomtoken= " + room.getRoomToken() + " eski gameMode= " + gameMode + " yeni gameMode= " + newGameMode);
        }

        this.room = room;

        players.clear();
        // Starts with every seat 0 to userCount-1 and removes each occupied one. For example, 4
        // seats with users at turns 0 and 2 leave [1, 3], which are cleared below.
        ArrayList<Integer> missingPlayers = new ArrayList<>();
        for (int i = 0; i < userCount; i++) {
            missingPlayers.add(i);
        }

        for (int i = 0; i < room.getUsers().size(); i++) {
            User user = room.getUsers().get(i);
            if (user != null) {
                // Integer.valueOf makes remove() drop the seat value, not the element at that
                // index.
                missingPlayers.remove(Integer.valueOf(user.turn));
                players.put(user.userId, user);
                setPlayerNameAndImages(user.turn, user.name, user.getLevel(), user.getScore(),
                        user.avatarUrl, user.avatarIndex);
            } else {

                setLogStatusToServer();
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("updateRoom user null roomtoken= " + room.getRoomToken()));
                BatakApplication.errorLog(TAG, "updateRoom user null roomtoken= " + room.getRoomToken());
            }
        }

        for (int i = 0; i < missingPlayers.size(); i++) {
            clearUserInfo(missingPlayers.get(i));
        }

        // Fewer users than seats means still waiting for players. A full room whose game has not
        // started shows the start notice instead, and the deal dismisses it.
        if (room.getUsers().size() < userCount) {
            showCenterLoadingDialog("Oyuncular Bekleniyor...");
        } else {
            dismissCenterLoadingDialog();
            if (!batakGame.isGameResume()) {
                showCenterLoadingDialog("Oyun 3 saniye içinde başlayacak!");
            }

        }

        // Refreshes the inherited seat-to-name map from the same user list.
        generatePlayerNames(room.getUsers());

        // Checks below only report inconsistent rosters (too many users, seat 3 in the three-seat
        // mode, two users on one seat); they change nothing.
        if (gameMode == BaseBatakGame.GOMMELI_MODE) {
            if (room.getUsers().size() > 3) {

                setLogStatusToServer();
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("GOmmeli batak usercont2 wrong " + room.getUsers().size() + " roomtoken= " + room.getRoomToken()));

                BatakApplication.errorLog(TAG, "GOmmeli batak usercont2 wrong " + room.getUsers().size() + " roomtoken= " + room.getRoomToken());
            }
        } else {
            if (room.getUsers().size() > BaseBatakGame.TOTAL_PLAYER_COUNT) {

                setLogStatusToServer();
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Diger batak usercont2 wrong " + room.getUsers().size() + " roomtoken= " + room.getRoomToken()));
                BatakApplication.errorLog(TAG, "Diger batak usercont2 wrong " + room.getUsers().size() + " roomtoken= " + room.getRoomToken());
            }
        }


        for (int k = 0; k < room.getUsers().size(); k++) {
            if (room.getUsers().get(k).turn == 3 && gameMode == BaseBatakGame.GOMMELI_MODE) {
                setLogStatusToServer();
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Gommeli batakda turn 3 var roomtoken= " + room.getRoomToken() + " id=" + room.getUsers().get(k).name + " isbot=" + room.getUsers().get(k).isBot + " isGuestBot=" + room.getUsers().get(k).isBotGuest));

                BatakApplication.errorLog(TAG, "Gommeli batakda turn 3 var roomtoken= " + room.getRoomToken() + " id=" + room.getUsers().get(k).name + " isbot=" + room.getUsers().get(k).isBot + " isGuestBot=" + room.getUsers().get(k).isBotGuest);
            }
        }

        for (int i = 0; i < room.getUsers().size() - 1; i++) {
            for (int j = i + 1; j < room.getUsers().size(); j++) {
                User turn1USer = room.getUsers().get(i);
                User turn2USer = room.getUsers().get(j);

                if (turn1USer.turn == turn2USer.turn) {
                    setLogStatusToServer();
                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException("aynı turnde kullanıcılar  roomtoken= " + room.getRoomToken() + " first turn=" + room.getUsers().get(i).turn + " first id=" + room.getUsers().get(i).name + " first isbot=" + room.getUsers().get(i).isBot + " first isGuestBot=" + room.getUsers().get(i).isBotGuest + " second turn=" + room.getUsers().get(j).turn + " second id=" + room.getUsers().get(j).name + " second isbot=" + room.getUsers().get(j).isBot + " second isGuestBot=" + room.getUsers().get(j).isBotGuest));

                    BatakApplication.errorLog(TAG, "aynı turnde kullanıcılar  roomtoken= " + room.getRoomToken() + " first turn=" + room.getUsers().get(i).turn + " first id=" + room.getUsers().get(i).name + " first isbot=" + room.getUsers().get(i).isBot + " first isGuestBot=" + room.getUsers().get(i).isBotGuest + " second turn=" + room.getUsers().get(j).turn + " second id=" + room.getUsers().get(j).name + " second isbot=" + room.getUsers().get(j).isBot + " second isGuestBot=" + room.getUsers().get(j).isBotGuest);
                }
            }
        }

        // A full room without a deal gets the room poll in 4 s. The earlier callback is removed
        // first so repeated updates keep only one pending.
        if (players.size() == userCount) {

            if (!isCardsBuildReceived) {
                messageTimer.removeCallbacks(messageRunnable);
                messageTimer.postDelayed(messageRunnable, 4000);
            }
        }
    }

    /**
     * Offline, the batch is parked in lastSentMessages instead of being sent. GetRoomResponse
     * resends it after reconnecting if the server history lacks its last token.
     */
    private void sendMessageToPeers(ArrayList<MessageData> messages) {
        if (!isConnected()) {
            lastSentMessages.clear();
            lastSentMessages.addAll(messages);
            return;
        }

        Message message = new Message();
        // The sender is looked up by userId in players, so it depends on the latest updateRoom.
        message.setUser(players.get(userId));
        message.setRoomToken(room.getRoomToken());
        message.setMessages(messages);

        emit(Method.SEND_MESSAGE_TO_ROOM, message);
    }

    /**
     * Turns pausedPlayers into the top banner and isAnyPausedUser, which blocks canSendMessage.
     * Only a running game shows the banner. Ids no longer in players are treated as gone, and then
     * the whole list is dropped.
     */
    private void generatePausedPlayers() {
        if (batakGame == null || players == null || pausedPlayers == null) {
            return;
        }

        if (batakGame.isGameResume()) {
            boolean isExist = false;
            // Fallback label used if the matched user has no name object; the first paused id
            // still in the room supplies the shown name.
            String name = "Rakip";
            for (int i = 0; i < pausedPlayers.size(); i++) {
                String userId = pausedPlayers.get(i);
                if (players.get(userId) != null) {
                    name = players.get(userId).name;
                    isExist = true;
                    break;
                }
            }

            if (!isExist) {
                pausedPlayers.clear();
                dismissTopLoadingDialog();
                isAnyPausedUser = false;
                return;
            }

            showTopLoadingDialog(name + ", ile yeniden bağlantı sağlanıyor!");
            isAnyPausedUser = true;
        } else {
            pausedPlayers.clear();
            dismissTopLoadingDialog();
            isAnyPausedUser = false;
        }
    }

    /**
     * Builds a fresh inherited map from server seat to user name; null users are skipped and a
     * null list leaves the old map.
     */
    private void generatePlayerNames(ArrayList<User> users) {
        if (users == null) {
            return;
        }
        playersNames = new HashMap<>();
        for (int i = 0; i < users.size(); i++) {
            User user = users.get(i);
            if (user != null) {
                playersNames.put(user.turn, user.name);

            }
        }
    }

    /**
     * Reads handCount, handTime and kozKesilmeli from the room properties and passes them to the
     * game at each deal. Defaults are 1 hand, 20000 ms and true, and each missing or unparsable
     * value is reported.
     */
    private void setRoomProperties() {
        String handCountStr = null;

        if (room.getProperties() != null && room.getProperties().get("handCount") != null) {
            handCountStr = room.getProperties().get("handCount").toString();
        } else {

            setLogStatusToServer();

            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("setRoomProperties handCount null roomtoken= " + room.getRoomToken()));
            BatakApplication.errorLog(TAG, "setRoomProperties handCount null roomtoken= " + room.getRoomToken());
        }

        // A value of 0 is reported but still passed to the game.
        int handCount = 1;
        if (handCountStr != null) {
            try {
                handCount = Integer.parseInt(handCountStr);
                if (handCount == 0) {
                    setLogStatusToServer();

                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException("setRoomProperties handCount 0 roomtoken= " + room.getRoomToken()));

                    BatakApplication.errorLog(TAG, "setRoomProperties handCount 0 roomtoken= " + room.getRoomToken());
                }
            } catch (NumberFormatException ex) {
                // Not Integer

                setLogStatusToServer();

                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("setRoomProperties handCount  roomtoken= " + room.getRoomToken() + " " + ex.getMessage()));

                BatakApplication.errorLog(TAG, "setRoomProperties handCount  roomtoken= " + room.getRoomToken() + " " + ex.getMessage());
            }
        }

        String handTimeStr = null;
        // Local default for this call. The field of the same name changes only when the parse
        // below succeeds, so restartTimer keeps the previous value otherwise.
        int handTimeInt = 20000; // 20 saniye

        if (room.getProperties() != null && room.getProperties().get("handTime") != null) {
            handTimeStr = room.getProperties().get("handTime").toString();
        } else {
            setLogStatusToServer();

            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("setRoomProperties handTime null roomtoken= " + room.getRoomToken()));

            BatakApplication.errorLog(TAG, "setRoomProperties handTime null roomtoken= " + room.getRoomToken());
        }

        if (handTimeStr != null) {
            try {
                // The property is in seconds; for example "15" becomes 15000 ms.
                handTimeInt = Integer.parseInt(handTimeStr) * 1000; // ms cinsinden
                this.handTimeInt = handTimeInt;
                if (handTimeInt == 0) {
                    setLogStatusToServer();

                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException("setRoomProperties handTime 0 roomtoken= " + room.getRoomToken()));

                    BatakApplication.errorLog(TAG, "setRoomProperties handTime 0 roomtoken= " + room.getRoomToken());
                }
            } catch (NumberFormatException ex) {
                // Not Integer
                setLogStatusToServer();

                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("setRoomProperties handTime  roomtoken= " + room.getRoomToken() + " " + ex.getMessage()));

                BatakApplication.errorLog(TAG, "setRoomProperties handTime  roomtoken= " + room.getRoomToken() + " " + ex.getMessage());
            }
        }

        String kozKesilmeliStr = null;
        boolean kozKesilmeli = true;

        if (room.getProperties() != null && room.getProperties().get("kozKesilmeli") != null) {
            kozKesilmeliStr = room.getProperties().get("kozKesilmeli").toString();

        } else {
            setLogStatusToServer();

            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("setRoomProperties kozkesilmeli null roomtoken= " + room.getRoomToken()));

            BatakApplication.errorLog(TAG, "setRoomProperties kozkesilmeli null roomtoken= " + room.getRoomToken());
        }

        if (kozKesilmeliStr != null) {
            // Only the exact string "false" turns the option off; any other text, such as "False"
            // or "0", leaves it true.
            if (kozKesilmeliStr.equals("false")) {
                kozKesilmeli = false;
            }
        } else {
            setLogStatusToServer();

            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("setRoomProperties kozkesilmeli null 2 roomtoken= " + room.getRoomToken()));

            BatakApplication.errorLog(TAG, "setRoomProperties kozkesilmeli null 2 roomtoken= " + room.getRoomToken());
        }

        batakGame.setRoomProperites(handCount, kozKesilmeli, handTimeInt);
    }

    public boolean isBuilCardError() {
        return isBuilCardError;
    }

    public boolean isProcessing() {
        return processing;
    }

    /**
     * Logs each change of the flag that gates triggerProcessingMessages.
     */
    public void setProcessing(boolean processing) {
        if (processing) {
            BatakApplication.infoLog(TAG, "PROCESSING");
        } else {
            BatakApplication.infoLog(TAG, "NOT PROCESSING");
        }
        this.processing = processing;
    }

    /**
     * Applies the head of the queue if nothing is in progress. Branches that only log or reject
     * post onSimulateMessageFinished after 150 ms, which clears the flag and pulls the next
     * message. Branches that hand a card to the game, or start a new deal, post no release here,
     * so processing stays true until onSimulateMessageFinished is called again.
     */
    private void triggerProcessingMessages() {

        if (willProcessingMessages.size() == 0) {
            BatakApplication.infoLog(TAG, "triggerProcessingMessages size 0");
            return;
        }

        if (!isProcessing()) {
            setProcessing(true);
            BatakApplication.infoLog(TAG, "triggerProcessingMessages processing false");

            MessageData data = willProcessingMessages.get(0);

            // The token is recorded and the message dequeued before it is applied, so it is not
            // taken twice.
            processedMessages.add(data.messageToken);
            willProcessingMessages.remove(0);

            if (data.type == MessageData.HAND_PLAYED_TYPE) {
                IskambilModel card = data.playedCard;
                int relturn = relativeTurnIndex(data.turn);

                // EsliBatakGame case where the partner bid: a card for our own seat, arriving on
                // our own turn, was played by the partner and is dropped onto seat 0.
                if (batakGame instanceof EsliBatakGame && batakGame.getRelativeTurn() == 0 && batakGame.getWhoBid() == 2 && relturn == 0) {
                    // An accepted opponent move means our last batch reached the server, so it no
                    // longer needs resending.
                    lastSentMessages.clear();

                    BatakApplication.infoLog(TAG, "rakip relative turn= " + relturn);
                    BatakApplication.infoLog(TAG,
                            "eşim ihaleye girmıs, benım kagıtıdımı o oynayacak.");

                    batakGame.getPlayers().get(relturn).preDropCard(card, relturn);
                } else {
                    // Otherwise a card is accepted only from the seat whose turn it is, and never
                    // for our own seat.
                    if (relturn == batakGame.getRelativeTurn() && batakGame.getRelativeTurn() != 0) {
                        lastSentMessages.clear();

                        BatakApplication.infoLog(TAG, "rakip relative turn= " + relturn);
                        batakGame.getPlayers().get(relturn).preDropCard(card, relturn);

                    } else {

                        // Rejected card: it is flagged and reported with the recent history, ids
                        // and processed tokens, and the queue moves on after 150 ms.
                        isHandPlayedWrongTime = true;

                        StringBuilder stringBuilder = new StringBuilder();
                        ArrayList<MessageData> histMessages = getHistoricalMessages();
                        if (histMessages != null && histMessages.size() > 0) {
                            for (int i = 0; i < histMessages.size(); i++) {
                                MessageData data2 = histMessages.get(i);
                                if (data2 != null) {
                                    stringBuilder.append("{ token:" + data2.messageToken + " turn:" + data2.turn + " username:" + data2.userName + "},");
                                }
                            }
                        }

                        StringBuilder stringBuilder2 = new StringBuilder();

                        if (messageIds != null && messageIds.size() > 0) {

                            // Reports the last min(10, size) ids; with 25 ids the loop runs from
                            // 15 to 24.
                            int loopSize = 10;
                            if (messageIds.size() < 10) {
                                loopSize = messageIds.size();
                            }

                            for (int i = messageIds.size() - loopSize; i < messageIds.size(); i++) {
                                String id = messageIds.get(i);
                                if (id != null) {
                                    stringBuilder2.append("{ " + id + " }, ");
                                }
                            }
                        }

                        StringBuilder stringBuilder3 = new StringBuilder();

                        if (processedMessages != null && processedMessages.size() > 0) {

                            int loopSize = 10;
                            if (processedMessages.size() < 10) {
                                loopSize = processedMessages.size();
                            }

                            for (int i = processedMessages.size() - loopSize; i < processedMessages.size(); i++) {
                                String id = processedMessages.get(i);
                                if (id != null) {
                                    stringBuilder3.append("{ " + id + " }, ");
                                }
                            }
                        }

                        setLogStatusToServer();
                        FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("handplayed mesajı yanlıs zamanda geldi  gameMode="
                                + gameMode + " roomtoken=" + room.getRoomToken() + " handCount=" + (batakGame.getHandCount() - 1) + " current message= " + data.messageToken + " relativeTurnLastChangeFunction=" + batakGame.getRelativeTurnLastChangeFunction() + " trumpCardType=" + batakGame.getTrumpCardType() + " whoBid=" + batakGame.getWhoBid() + " message relativeturn=" + relturn + " room relativeturn=" + batakGame.getRelativeTurn() + " client turn=" + turn + " client user=" + userId + " message turn=" + data.turn + " message user=" + data.userName + " isBuildCardError=" + isBuilCardError() + " cardSizeTrue=" + batakGame.isCardsSizeTrue + "        historical messages=    " + stringBuilder.toString() + "        processed messages=    " + stringBuilder3.toString() + "        messageIds=    " + stringBuilder2.toString()));

                        BatakApplication.errorLog(TAG, "handplayed mesajı yanlıs zamanda geldi  gameMode="
                                + gameMode + " roomtoken=" + room.getRoomToken() + " handCount=" + (batakGame.getHandCount() - 1) + " current message= " + data.messageToken + " relativeTurnLastChangeFunction=" + batakGame.getRelativeTurnLastChangeFunction() + " trumpCardType=" + batakGame.getTrumpCardType() + " whoBid=" + batakGame.getWhoBid() + " message relativeturn=" + relturn + " room relativeturn=" + batakGame.getRelativeTurn() + " client turn=" + turn + " client user=" + userId + " message turn=" + data.turn + " message user=" + data.userName + " isBuildCardError=" + isBuilCardError() + " cardSizeTrue=" + batakGame.isCardsSizeTrue + "        historical messages=    " + stringBuilder.toString());

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onSimulateMessageFinished();
                            }
                        }, 150);

                    }
                }
            } else if (data.type == MessageData.BID_COUNT_TYPE) {

                // A bid is applied only if it comes from the seat whose turn it is; the false
                // argument is passed to the game as given.
                int relTurn = relativeTurnIndex(data.turn);
                if (relTurn == batakGame.getRelativeTurn()) {

                    lastSentMessages.clear();
                    batakGame.setSelectedBid(data.bid, false);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onSimulateMessageFinished();
                        }
                    }, 150);

                } else {
                    // Rejected bid: flagged, reported the same way as a rejected card, and
                    // released after 150 ms.
                    isBidWrongTime = true;

                    StringBuilder stringBuilder = new StringBuilder();
                    ArrayList<MessageData> histMessages = getHistoricalMessages();
                    if (histMessages != null && histMessages.size() > 0) {
                        for (int i = 0; i < histMessages.size(); i++) {
                            MessageData data2 = histMessages.get(i);
                            if (data2 != null) {
                                stringBuilder.append("{ token:" + data2.messageToken + " turn:" + data2.turn + " username:" + data2.userName + "},");
                            }
                        }
                    }

                    StringBuilder stringBuilder2 = new StringBuilder();

                    if (messageIds != null && messageIds.size() > 0) {

                        int loopSize = 10;
                        if (messageIds.size() < 10) {
                            loopSize = messageIds.size();
                        }

                        for (int i = messageIds.size() - loopSize; i < messageIds.size(); i++) {
                            String id = messageIds.get(i);
                            if (id != null) {
                                stringBuilder2.append("{ " + id + " }, ");
                            }
                        }
                    }

                    StringBuilder stringBuilder3 = new StringBuilder();

                    if (processedMessages != null && processedMessages.size() > 0) {

                        int loopSize = 10;
                        if (processedMessages.size() < 10) {
                            loopSize = processedMessages.size();
                        }

                        for (int i = processedMessages.size() - loopSize; i < processedMessages.size(); i++) {
                            String id = processedMessages.get(i);
                            if (id != null) {
                                stringBuilder3.append("{ " + id + " }, ");
                            }
                        }
                    }

                    setLogStatusToServer();

                    FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("bid mesajı yanlıs zamanda geldi  gameMode="
                            + gameMode + " roomtoken=" + room.getRoomToken() + " handCount=" + (batakGame.getHandCount() - 1) + " current message= " + data.messageToken + " relativeTurnLastChangeFunction=" + batakGame.getRelativeTurnLastChangeFunction() + " trumpCardType=" + batakGame.getTrumpCardType() + " whoBid=" + batakGame.getWhoBid() + " message relativeturn=" + relTurn + " room relativeturn=" + batakGame.getRelativeTurn() + " client turn=" + turn + " client user=" + userId + " message turn=" + data.turn + " message user=" + data.userName + " isBuildCardError=" + isBuilCardError() + " cardSizeTrue=" + batakGame.isCardsSizeTrue + "        historical messages=    " + stringBuilder.toString() + "        processed messages=    " + stringBuilder3.toString() + "        messageIds=    " + stringBuilder2.toString()));

                    BatakApplication.errorLog(TAG, "bid mesajı yanlıs zamanda geldi  gameMode="
                            + gameMode + " roomtoken=" + room.getRoomToken() + " handCount=" + (batakGame.getHandCount() - 1) + " current message= " + data.messageToken + " relativeTurnLastChangeFunction=" + batakGame.getRelativeTurnLastChangeFunction() + " trumpCardType=" + batakGame.getTrumpCardType() + " whoBid=" + batakGame.getWhoBid() + " message relativeturn=" + relTurn + " room relativeturn=" + batakGame.getRelativeTurn() + " client turn=" + turn + " client user=" + userId + " message turn=" + data.turn + " message user=" + data.userName + " isBuildCardError=" + isBuilCardError() + " cardSizeTrue=" + batakGame.isCardsSizeTrue + "        historical messages=    " + stringBuilder.toString());

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onSimulateMessageFinished();
                        }
                    }, 150);
                }

            } else if (data.type == MessageData.TRUMP_CARD_TYPE) {

                // A trump message is accepted under the same current-seat rule as bids.
                int relTurn = relativeTurnIndex(data.turn);
                if (relTurn == batakGame.getRelativeTurn()) {

                    lastSentMessages.clear();
                    batakGame.setTrumpCardType(data.trumpCardType, false);

                    // In GommeliBatakGame an opponent's trump message can carry the cards that
                    // were put aside. They are adopted only if none were selected locally, and
                    // fromOpp marks where they came from.
                    if (batakGame instanceof GommeliBatakGame && data.droppedCards != null && data.droppedCards.size() > 0 && ((GommeliBatakGame) batakGame).getSelectedDroppedCards().size() == 0) {
                        ((GommeliBatakGame) batakGame).setSelectedDroppedCards(data.droppedCards);
                        ((GommeliBatakGame) batakGame).fromOpp = true;
                        ((GommeliBatakGame) batakGame).setDroppedAndInvisibleCardsToWhoBid(true);
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onSimulateMessageFinished();
                        }
                    }, 150);

                } else {
                    // Rejected trump: flagged, reported, and released after 150 ms.
                    isTrumpWrongTime = true;

                    StringBuilder stringBuilder = new StringBuilder();
                    ArrayList<MessageData> histMessages = getHistoricalMessages();
                    if (histMessages != null && histMessages.size() > 0) {
                        for (int i = 0; i < histMessages.size(); i++) {
                            MessageData data2 = histMessages.get(i);
                            if (data2 != null) {
                                stringBuilder.append("{ token:" + data2.messageToken + " turn:" + data2.turn + " username:" + data2.userName + "},");
                            }
                        }
                    }

                    StringBuilder stringBuilder2 = new StringBuilder();

                    if (messageIds != null && messageIds.size() > 0) {

                        int loopSize = 10;
                        if (messageIds.size() < 10) {
                            loopSize = messageIds.size();
                        }

                        for (int i = messageIds.size() - loopSize; i < messageIds.size(); i++) {
                            String id = messageIds.get(i);
                            if (id != null) {
                                stringBuilder2.append("{ " + id + " }, ");
                            }
                        }
                    }

                    StringBuilder stringBuilder3 = new StringBuilder();

                    if (processedMessages != null && processedMessages.size() > 0) {

                        int loopSize = 10;
                        if (processedMessages.size() < 10) {
                            loopSize = processedMessages.size();
                        }

                        for (int i = processedMessages.size() - loopSize; i < processedMessages.size(); i++) {
                            String id = processedMessages.get(i);
                            if (id != null) {
                                stringBuilder3.append("{ " + id + " }, ");
                            }
                        }
                    }

                    setLogStatusToServer();

                    FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("trump mesajı yanlıs zamanda geldi  gameMode="
                            + gameMode + " roomtoken=" + room.getRoomToken() + " handCount=" + (batakGame.getHandCount() - 1) + " current message= " + data.messageToken + " relativeTurnLastChangeFunction=" + batakGame.getRelativeTurnLastChangeFunction() + " trumpCardType=" + batakGame.getTrumpCardType() + " whoBid=" + batakGame.getWhoBid() + " message relativeturn=" + relTurn + " room relativeturn=" + batakGame.getRelativeTurn() + " client turn=" + turn + " client user=" + userId + " message turn=" + data.turn + " message user=" + data.userName + " isBuildCardError=" + isBuilCardError() + " cardSizeTrue=" + batakGame.isCardsSizeTrue + "        historical messages=    " + stringBuilder.toString() + "        processed messages=    " + stringBuilder3.toString() + "        messageIds=    " + stringBuilder2.toString()));

                    BatakApplication.errorLog(TAG, "trump mesajı yanlıs zamanda geldi  gameMode="
                            + gameMode + " roomtoken=" + room.getRoomToken() + " handCount=" + (batakGame.getHandCount() - 1) + " current message= " + data.messageToken + " relativeTurnLastChangeFunction=" + batakGame.getRelativeTurnLastChangeFunction() + " trumpCardType=" + batakGame.getTrumpCardType() + " whoBid=" + batakGame.getWhoBid() + " message relativeturn=" + relTurn + " room relativeturn=" + batakGame.getRelativeTurn() + " client turn=" + turn + " client user=" + userId + " message turn=" + data.turn + " message user=" + data.userName + " isBuildCardError=" + isBuilCardError() + " cardSizeTrue=" + batakGame.isCardsSizeTrue + "        historical messages=    " + stringBuilder.toString());

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onSimulateMessageFinished();
                        }
                    }, 150);
                }

            } else if (data.type == MessageData.BUILD_CARDS_TYPE) {

                // The centre banner is hidden 3 s later whatever happens to the deal message.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissCenterLoadingDialog();
                    }
                }, 3000);

                rankingImg.setVisibility(View.VISIBLE);
                // A deal token already accepted is skipped; see the else branch at the end.
                if (!buildCardsTokens.contains(data.messageToken)) {
                    // A deal must carry exactly TOTAL_CARD_COUNT cards, or it is reported and
                    // skipped.
                    if (data.cards != null && data.cards.size() == BaseBatakGame.TOTAL_CARD_COUNT) {

                        BatakApplication.infoLog(TAG, "buildcards first card " + data.cards.get(0).type + " " + data.cards.get(0).number);
                        BatakApplication.infoLog(TAG, "oyun olusturulmus, kagıtları aldım artık tesekkurler ;)");

                        // First deal since the last reset: the error flags are cleared and the
                        // token lists are cut to their newest 20. For example, 35 ids keep entries
                        // 15 to 34. Pending outgoing batches are dropped before the deal token is
                        // switched.
                        if (!isCardsBuildReceived) {
                            isBuilCardError = false;
                            isHandPlayedWrongTime = false;
                            isBidWrongTime = false;
                            isTrumpWrongTime = false;

                            ArrayList<String> tmpList = new ArrayList<String>();

                            if (messageIds.size() > 19) {
                                tmpList.addAll(messageIds.subList(messageIds.size() - 20, messageIds.size()));
                            } else {
                                tmpList.addAll(messageIds);
                            }

                            messageIds.clear();
                            messageIds.addAll(tmpList);

                            ArrayList<String> processedList = new ArrayList<String>();

                            if (processedMessages.size() > 19) {
                                processedList.addAll(processedMessages.subList(processedMessages.size() - 20, processedMessages.size()));
                            } else {
                                processedList.addAll(processedMessages);
                            }

                            processedMessages.clear();
                            processedMessages.addAll(processedList);

                            tmpList.clear();
                            processedList.clear();
                            messageDatas.clear();
                            lastSentMessages.clear();
                            dealCount++;

                            BatakApplication.infoLog(TAG, "handCount=" + dealCount);

                            buildCardsTokens.add(data.messageToken);
                            // From now on outgoing tokens end with this deal's token, and incoming
                            // moves are applied.
                            lastBuildCardsMessageToken = data.messageToken;
                            buildCardsMessageData = data;
                            isCardsBuildReceived = true;

                            // After 1 s the properties are read, the game is dealt with our server
                            // seat, and the room is requested again. This branch does not release
                            // processing.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    setRoomProperties();
                                    batakGame.initalizeGame(data.cards, turn);
                                    sendNotification("Oyun Başladı!");
                                    if (PreferencesUtils.getPreferredVibration(OnlineBatakActivity.this)) {
                                        Utils.vibrate(OnlineBatakActivity.this);
                                    }

                                    BatakApplication.infoLog(TAG, "connected update room 2");
                                    RoomState roomState = new RoomState();
                                    roomState.setRoomToken(room.getRoomToken());
                                    emit(Method.UPDATE_ROOM, roomState);

                                    try {
                                        batakGame.dismissDialog();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 1000);

                        } else {

                            // A second deal while one is active is flagged; it is reported only
                            // when its token differs from the accepted one, then released after
                            // 150 ms.
                            if (buildCardsMessageData != null) {
                                isBuilCardError = true;


                                try {

                                    BatakApplication.errorLog(TAG, "BuildCards 2 farklı buildCardsMessage tokens " + buildCardsMessageData.messageToken + " " + data.messageToken + " remaningcardcount= " + (BaseBatakGame.TOTAL_CARD_COUNT - batakGame.getAllDroppedCards().size()));

                                    if (!buildCardsMessageData.messageToken.equals(data.messageToken)) {
                                        setLogStatusToServer();

                                        FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("BuildCards 2 farklı buildCardsMessage tokens " + buildCardsMessageData.messageToken + " " + data.messageToken + " roomtoken= " + room.getRoomToken() + " remaningcardcount= " + (BaseBatakGame.TOTAL_CARD_COUNT - batakGame.getAllDroppedCards().size())));

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onSimulateMessageFinished();
                                }
                            }, 150);

                        }
                    } else {
                        // Bad card list: it is reported and the queue moves on.
                        setLogStatusToServer();
                        FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("BuildCards card null veya size 52 degil"));

                        BatakApplication.errorLog(TAG, "BuildCards card null veya size 52 degil " + (data.cards != null ? String.valueOf(data.cards.size()) : "null"));

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onSimulateMessageFinished();
                            }
                        }, 150);
                    }

                } else {
                    // Deal token already accepted: only the queue is released.
                    BatakApplication.infoLog(TAG, "BuildCards token eklenmiş");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onSimulateMessageFinished();
                        }
                    }, 150);
                }
            }
        }
    }

    // Converts a server turn into a seat index relative to this player (0 = own seat)
    public int relativeTurnIndex(int serverTurn) {
        // Adding userCount before the modulo keeps the sum non-negative. For example, 4 seats, own
        // turn 1 and server seat 0 give (4 - 1 + 0) % 4 = 3; 3 seats, own turn 2 and server seat 0
        // give 1.
        return (userCount - turn + serverTurn) % userCount;
    }

    public int turnIndex(int relTurn) {
        // Inverse of relativeTurnIndex, turning a relative seat back into a server seat. For
        // example, with 4 players, own turn 1 and relative seat 2, the result is (2 + 1) % 4 = 3,
        // and relativeTurnIndex(3) gives 2 back.
        return (relTurn + turn) % userCount;
    }

    /**
     * Blanks and hides the views of a now-empty seat, using the same relative-seat mapping as
     * setPlayerNameAndImages. Seat 0 is left untouched.
     */
    private void clearUserInfo(int userTurn) {
        int relTurn = relativeTurnIndex(userTurn);
        switch (relTurn) {
            case 0: // buraya bir şey gelmeyecek zaten user kendisi
                break;
            case 1:
                firstAgainistNameTV.setText("");
                firstAgainistNameTV.setVisibility(View.INVISIBLE);
                firstAgainistRankTV.setText("");
                firstAgainistRankTV.setVisibility(View.INVISIBLE);
                firstAgainistLevelTV.setText("");
                firstAgainistLevelTV.setVisibility(View.INVISIBLE);
                firstAgainistPointTV.setText("");
                firstAgainistPointTV.setVisibility(View.INVISIBLE);
                firstAgainistTotalPointTV.setText("");
                firstAgainistTotalPointTV.setVisibility(View.INVISIBLE);
                firstAgainistImg.setImageResource(0);
                break;
            case 2:
                // In the three-player mode relative seat 2 is drawn in the third opponent slot,
                // because the second slot is hidden.
                if (batakGame instanceof GommeliBatakGame) {
                    thirdAgainistNameTV.setText("");
                    thirdAgainistNameTV.setVisibility(View.INVISIBLE);
                    thirdAgainistRankTV.setText("");
                    thirdAgainistRankTV.setVisibility(View.INVISIBLE);
                    thirdAgainistLevelTV.setText("");
                    thirdAgainistLevelTV.setVisibility(View.INVISIBLE);
                    thirdAgainistPointTV.setText("");
                    thirdAgainistPointTV.setVisibility(View.INVISIBLE);
                    thirdAgainistTotalPointTV.setText("");
                    thirdAgainistTotalPointTV.setVisibility(View.INVISIBLE);
                    thirdAgainistImg.setImageResource(0);
                } else {
                    secondAgainistNameTV.setText("");
                    secondAgainistNameTV.setVisibility(View.INVISIBLE);
                    secondAgainistRankTV.setText("");
                    secondAgainistRankTV.setVisibility(View.INVISIBLE);
                    secondAgainistLevelTV.setText("");
                    secondAgainistLevelTV.setVisibility(View.INVISIBLE);
                    secondAgainistPointTV.setText("");
                    secondAgainistPointTV.setVisibility(View.INVISIBLE);
                    secondAgainistTotalPointTV.setText("");
                    secondAgainistTotalPointTV.setVisibility(View.INVISIBLE);
                    secondAgainistImg.setImageResource(0);
                }
                break;
            case 3:
                thirdAgainistNameTV.setText("");
                thirdAgainistNameTV.setVisibility(View.INVISIBLE);
                thirdAgainistRankTV.setText("");
                thirdAgainistRankTV.setVisibility(View.INVISIBLE);
                thirdAgainistLevelTV.setText("");
                thirdAgainistLevelTV.setVisibility(View.INVISIBLE);
                thirdAgainistPointTV.setText("");
                thirdAgainistPointTV.setVisibility(View.INVISIBLE);
                thirdAgainistTotalPointTV.setText("");
                thirdAgainistTotalPointTV.setVisibility(View.INVISIBLE);
                thirdAgainistImg.setImageResource(0);
                break;

            default:
                break;
        }
    }

    /**
     * Fills the views of one seat from a room user and records the opponent names used by the
     * ranking panel. It returns early if players is empty, but updateRoom adds the user before
     * calling it.
     */
    private void setPlayerNameAndImages(int userTurn, String name, int level, long score,
                                        String url, int avatarInd) {
        if (players == null || players.size() == 0) {
            return;
        }
        int relTurn = relativeTurnIndex(userTurn);
        switch (relTurn) {
            case 0:
                this.name = name;
                if (name != null) {
                    ownNameTV.setText(name);
                    ownNameTV.setVisibility(View.VISIBLE);
                }

                // The score goes into the rank view, as in onConnected.
                ownRankTV.setText(score + "");
                ownRankTV.setVisibility(View.VISIBLE);

                ownLevelTV.setText(getLevelName(this, level));
                ownLevelTV.setVisibility(View.VISIBLE);
                // A non-empty avatar URL is loaded through Picasso; otherwise the bundled avatar
                // at avatarInd is used. Load errors are ignored and the image is still shown.
                try {
                    if (url != null && !url.equals("")) {
                        Picasso.get().load(url).transform(new RoundedTransform()).into(ownImg);
                    } else {
                        Picasso.get().load(avatarIds[avatarInd]).transform(new RoundedTransform()).into(ownImg);
                    }
                } catch (Exception ignored) {
                }
                ownImg.setVisibility(View.VISIBLE);
                break;
            case 1:
                this.firstCompName = name;
                firstAgainistLL.setVisibility(View.VISIBLE);
                if (name != null) {
                    firstAgainistNameTV.setText(name);
                    firstAgainistNameTV.setVisibility(View.VISIBLE);
                }

                firstAgainistRankTV.setText(score + "");
                firstAgainistRankTV.setVisibility(View.VISIBLE);

                firstAgainistLevelTV.setText(getLevelName(this, level));
                firstAgainistLevelTV.setVisibility(View.VISIBLE);
                try {
                    if (url != null && !url.equals("")) {
                        Picasso.get().load(url).transform(new RoundedTransform()).into(firstAgainistImg);
                    } else {
                        Picasso.get().load(avatarIds[avatarInd])
                                .transform(new RoundedTransform()).into(firstAgainistImg);
                    }
                } catch (Exception ignored) {
                }
                firstAgainistImg.setVisibility(View.VISIBLE);
                break;
            case 2:
                // Three-player mode: relative seat 2 goes to the third slot but is stored as
                // secondCompName, matching its order in the ranking.
                if (batakGame instanceof GommeliBatakGame) {
                    this.secondCompName = name;
                    thirdAgainistLL.setVisibility(View.VISIBLE);
                    if (name != null) {
                        thirdAgainistNameTV.setText(name);
                        thirdAgainistNameTV.setVisibility(View.VISIBLE);
                    }

                    thirdAgainistRankTV.setText(score + "");
                    thirdAgainistRankTV.setVisibility(View.VISIBLE);

                    thirdAgainistLevelTV.setText(getLevelName(this, level));
                    thirdAgainistLevelTV.setVisibility(View.VISIBLE);
                    try {
                        if (url != null && !url.equals("")) {
                            Picasso.get().load(url).transform(new RoundedTransform()).into(thirdAgainistImg);
                        } else {
                            Picasso.get().load(avatarIds[avatarInd])
                                    .transform(new RoundedTransform()).into(thirdAgainistImg);
                        }
                    } catch (Exception ignored) {
                    }
                    thirdAgainistImg.setVisibility(View.VISIBLE);
                } else {
                    this.secondCompName = name;
                    secondAgainistLL.setVisibility(View.VISIBLE);
                    if (name != null) {
                        secondAgainistNameTV.setText(name);
                        secondAgainistNameTV.setVisibility(View.VISIBLE);
                    }

                    secondAgainistRankTV.setText(score + "");
                    secondAgainistRankTV.setVisibility(View.VISIBLE);

                    secondAgainistLevelTV.setText(getLevelName(this, level));
                    secondAgainistLevelTV.setVisibility(View.VISIBLE);
                    try {
                        if (url != null && !url.equals("")) {
                            Picasso.get().load(url).transform(new RoundedTransform()).into(secondAgainistImg);
                        } else {
                            Picasso.get().load(avatarIds[avatarInd])
                                    .transform(new RoundedTransform()).into(secondAgainistImg);
                        }
                    } catch (Exception ignored) {
                    }
                    secondAgainistImg.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                this.thirdCompName = name;
                thirdAgainistLL.setVisibility(View.VISIBLE);
                if (name != null) {
                    thirdAgainistNameTV.setText(name);
                    thirdAgainistNameTV.setVisibility(View.VISIBLE);
                }

                thirdAgainistRankTV.setText(score + "");
                thirdAgainistRankTV.setVisibility(View.VISIBLE);

                thirdAgainistLevelTV.setText(getLevelName(this, level));
                thirdAgainistLevelTV.setVisibility(View.VISIBLE);
                try {
                    if (url != null && !url.equals("")) {
                        Picasso.get().load(url).transform(new RoundedTransform()).into(thirdAgainistImg);
                    } else {
                        Picasso.get().load(avatarIds[avatarInd])
                                .transform(new RoundedTransform()).into(thirdAgainistImg);
                    }
                } catch (Exception ignored) {
                }
                thirdAgainistImg.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Stops the poll and freeze check, marks the room as left, and shows the disconnect alert
     * unless one is already up. Events for another room are rejected by isValidRoom.
     */
    @Subscribe
    public void onResponse(LeaveRoomResponse response) {
        if (response != null && response.getRoom() != null) {
            if (!isValidRoom(response.getRoom().getRoomToken())) {
                return;
            }
        }

        messageTimer.removeCallbacks(messageRunnable);
        gameFreezeHandler.removeCallbacks(gameFreezeRunnable);

        isLeaveRoom = true;

        try {
            if (!isAlertShowing) {
                showAlert("Oda ile bağlantı koptu");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both room-not-found and user-not-found stop the game and leave the room; any other status
     * refreshes seats from the returned room.
     */
    @Subscribe
    public void onResponse(GetUsersResponse response) {
        if (response != null && response.getRoom() != null) {
            if (!isValidRoom(response.getRoom().getRoomToken())) {
                return;
            }
        }

        BatakApplication.infoLog(TAG, "update user response");

        if (response == null) {
            return;
        }

        if (response.statusCode == StatusCodes.ERROR_ROOM_NOT_FOUND) {
            if (!isFinishing()) {
                BatakApplication.infoLog(TAG, "update user response status code: " + response.statusCode);

                messageTimer.removeCallbacks(messageRunnable);
                batakGame.setGameResume(false);
                showAlert("Oda ile bağlantı koptu");
                leaveRoom();
            }
        } else if (response.statusCode == StatusCodes.ERROR_USER_NOT_FOUND) {
            if (!isFinishing()) {
                BatakApplication.infoLog(TAG, "update user response status code: " + response.statusCode);
                batakGame.setGameResume(false);
                messageTimer.removeCallbacks(messageRunnable);
                showAlert("Oda ile bağlantı koptu");
                leaveRoom();
            }
        } else {
            updateRoom(response.getRoom());
        }
    }

    /**
     * Answers UPDATE_ROOM requests. Error statuses leave the room like GetUsersResponse; otherwise
     * seats are refreshed and the server history is either replayed here or our unacknowledged
     * batch is sent again.
     */
    @Subscribe
    public void onResponse(GetRoomResponse response) {
        if (response != null && response.getRoom() != null) {
            if (!isValidRoom(response.getRoom().getRoomToken())) {
                return;
            }
        }

        BatakApplication.infoLog(TAG, "update room response");

        if (response == null) {
            return;
        }

        if (response.statusCode == StatusCodes.ERROR_ROOM_NOT_FOUND) {
            if (!isFinishing()) {
                BatakApplication.infoLog(TAG, "update room response status code: " + response.statusCode);

                messageTimer.removeCallbacks(messageRunnable);
                batakGame.setGameResume(false);
                showAlert("Oda ile bağlantı koptu");
                leaveRoom();
            }
        } else if (response.statusCode == StatusCodes.ERROR_USER_NOT_FOUND) {
            if (!isFinishing()) {

                BatakApplication.infoLog(TAG, "update room response status code: " + response.statusCode);
                batakGame.setGameResume(false);
                messageTimer.removeCallbacks(messageRunnable);
                showAlert("Oda ile bağlantı koptu");
                leaveRoom();
            }
        } else {
            updateRoom(response.getRoom());

            if (response.getData() != null) {
                boolean processHistory = false;

                ArrayList<MessageData> messages = response.getData();

                // If nothing is pending, or the server history contains our last sent token, the
                // server is up to date and the history is replayed. Otherwise our last batch never
                // arrived and is resent below.
                if (lastSentMessages != null && lastSentMessages.size() > 0) {
                    for (int i = 0; i < messages.size(); i++) {
                        MessageData received = messages.get(i);
                        if (received != null && received.messageToken != null && received.messageToken.equals(lastSentMessages.get(lastSentMessages.size() - 1).messageToken)) {
                            processHistory = true;
                            break;
                        }
                    }
                } else {
                    processHistory = true;
                }

                // In EsliBatakGame, once trump is chosen and the partner bid, history is replayed
                // without checking lastSentMessages.
                if ((batakGame != null && batakGame instanceof EsliBatakGame && batakGame.isTrumpSelected() && batakGame.getWhoBid() == 2)) {
                    BatakApplication.infoLog(TAG, "eşli batak ben kagıt acıyom, kart yollamama gerek yok.");
                    processHistory = true;
                }

                if (processHistory) {
                    GetMessageResponse messageResponse = new GetMessageResponse();
                    messageResponse.setData(response.getData());
                    // false marks this as a replay, so handleMessageResponse does not re-arm the
                    // 12 s poll.
                    handleMessageResponse(messageResponse, false);
                } else {
                    BatakApplication.infoLog(TAG, "lastSentMessages null degil mesajlar arasında yok ben öndeyim");
                    // A copy is sent because lastSentMessages is cleared and refilled when a batch
                    // goes out offline.
                    sendMessageToPeers(new ArrayList<>(lastSentMessages));
                }
            }
        }
    }

    /**
     * Refreshes seats and announces the new user by name, or with a generic text when the name is
     * missing; a null event is reported.
     */
    @Subscribe
    public void onResponse(UserJoinedRoomResponse response) {
        if (response != null && response.getRoom() != null) {
            if (!isValidRoom(response.getRoom().getRoomToken())) {
                return;
            }
        }

        try {
            if (response == null) {
                setLogStatusToServer();

                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("UserJoinedRoomResponse data null roomtoken= " + room.getRoomToken()));
                BatakApplication.errorLog(TAG, "UserJoinedRoomResponse data null roomtoken= " + room.getRoomToken());
                return;
            }

            updateRoom(response.getRoom());

            if (response.getUser() != null && response.getUser().name != null) {
                showToast(this, response.getUser().name + " odaya bağlandı.", CONFIRM);
            } else {
                showToast(this, "Biri odaya bağlandı.", CONFIRM);
            }

            Log.d("USER JOINED", response.getUser().name + "");
        } catch (Exception e) {
            setLogStatusToServer();

            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("UserJoinedRoomResponse  roomtoken= " + room.getRoomToken() + " " + e.getMessage()));
            BatakApplication.errorLog(TAG, "UserJoinedRoomResponse  roomtoken= " + room.getRoomToken() + " " + e.getMessage());
        }
    }

    /**
     * Drops the user from the paused list, or clears the list if it was us. Seats are refreshed,
     * and during play the poll is re-armed for 6 s and our turn timer is restarted.
     */
    @Subscribe
    public void onResponse(UserLeavedRoomResponse response) {
        if (response != null && response.getRoom() != null) {
            if (!isValidRoom(response.getRoom().getRoomToken())) {
                return;
            }
        }

        try {
            if (response == null || response.getUser() == null) {

                setLogStatusToServer();
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("UserLeavedRoomResponse data null roomtoken= " + room.getRoomToken()));
                BatakApplication.errorLog(TAG, "UserLeavedRoomResponse data null roomtoken= " + room.getRoomToken());
                return;
            }

            pausedPlayers.remove(response.getUser().userId);
            if (response.getUser().userId.equals(userId)) {
                pausedPlayers.clear();
                isAnyPausedUser = false;
            }

            generatePausedPlayers();
            updateRoom(response.getRoom());

            if (batakGame != null && batakGame.isGameResume()) {
                messageTimer.removeCallbacks(messageRunnable);

                messageTimer.postDelayed(messageRunnable, 6000);

                // The move counts as ours at relative seat 0, or in EsliBatakGame at seat 2 when
                // we bid; the pause, resume, disconnect and connect handlers use the same test.
                boolean sameTurn = false;
                if (batakGame.getRelativeTurn() == 0) {

                    sameTurn = true;
                } else {
                    if (batakGame instanceof EsliBatakGame) {
                        if (batakGame.getRelativeTurn() == 2 && batakGame.getWhoBid() == 0) {

                            sameTurn = true;
                        }
                    }
                }

                if (sameTurn) {
                    try {
                        BatakApplication.infoLog("KULLANICI RESUME", "oyun devam ediyor, timer resetlendi");

                        // Restarts the last timer type with the room's turn time, then notifies
                        // and vibrates if allowed.
                        batakGame.restartTimer(batakGame.getLastTimerType(), handTimeInt);

                        sendNotification("Oyun devam ediyor!");

                        if (PreferencesUtils.getPreferredVibration(this)) {
                            Utils.vibrate(this);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d("USER LEAVED", response.getUser().name + "");
        } catch (Exception e) {
            setLogStatusToServer();

            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("UserLeavedRoomResponse" + e.getMessage()));

        }
    }

    /**
     * Adds the user to the paused list once, refreshes the banner, and pauses our own turn timer
     * if the move is ours.
     */
    @Subscribe
    public void onResponse(UserPausedRoomResponse response) {
        if (response != null) {
            if (!isValidRoom(response.roomToken)) {
                return;
            }
        }

        try {
            if (response == null) {
                setLogStatusToServer();

                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("UserPausedRoomResponse  null roomtoken= " + room.getRoomToken()));
                return;
            }
            if (!pausedPlayers.contains(response.getUser().userId)) {
                pausedPlayers.add(response.getUser().userId);
            }

            generatePausedPlayers();

            if (batakGame != null && batakGame.isGameResume()) {
                boolean sameTurn = false;
                if (batakGame.getRelativeTurn() == 0) {
                    sameTurn = true;
                } else {
                    if (batakGame instanceof EsliBatakGame) {
                        if (batakGame.getRelativeTurn() == 2
                                && batakGame.getWhoBid() == 0) {
                            sameTurn = true;
                        }
                    }
                }

                if (sameTurn) {
                    try {
                        BatakApplication.infoLog("KULLANICI PAUSE", "oyun durdu, timer de durdu");

                        Log.d("CANCEL TIMER", "3");

                        if (batakGame != null) {
                            batakGame.cancelTimer(batakGame.getLastTimerType());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            Log.d("USER PAUSED", response.getUser().name + "");
        } catch (Exception e) {
            setLogStatusToServer();

            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("UserPausedRoomResponse" + e.getMessage()));

        }
    }

    /**
     * Hides the top banner first, then drops the user from the paused list (all entries if it is
     * us) and rebuilds the banner. During play the poll is re-armed for 6 s and our timer
     * restarted if the move is ours.
     */
    @Subscribe
    public void onResponse(UserResumedRoomResponse response) {
        if (response != null) {
            if (!isValidRoom(response.roomToken)) {
                return;
            }
        }

        try {
            dismissTopLoadingDialog();
            if (response == null || response.getUser() == null) {
                setLogStatusToServer();

                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("UserResumedRoomResponse  null roomtoken= " + room.getRoomToken()));
                return;
            }
            pausedPlayers.remove(response.getUser().userId);
            if (response.getUser().userId.equals(userId)) {
                pausedPlayers.clear();
                isAnyPausedUser = false;
            }
            generatePausedPlayers();

            if (batakGame != null && batakGame.isGameResume()) {
                messageTimer.removeCallbacks(messageRunnable);
                messageTimer.postDelayed(messageRunnable, 6000);

                boolean sameTurn = false;
                if (batakGame.getRelativeTurn() == 0) {
                    sameTurn = true;
                } else {
                    if (batakGame instanceof EsliBatakGame) {
                        if (batakGame.getRelativeTurn() == 2 && batakGame.getWhoBid() == 0) {
                            sameTurn = true;
                        }
                    }
                }

                if (sameTurn) {
                    try {
                        BatakApplication.infoLog("KULLANICI RESUME", "oyun devam ediyor, timer resetlendi");

                        batakGame.restartTimer(batakGame.getLastTimerType(), handTimeInt);

                        sendNotification("Oyun devam ediyor!");

                        if (PreferencesUtils.getPreferredVibration(this)) {
                            Utils.vibrate(this);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            Log.d("USER RESUMED", response.getUser().name + "");
        } catch (Exception e) {
            setLogStatusToServer();

            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("UserResumedRoomResponse" + e.getMessage()));
        }
    }

    /**
     * Last batch accepted by handleMessageResponse, used in diagnostic reports.
     */
    public ArrayList<MessageData> getHistoricalMessages() {
        return historicalMessages;
    }

    /**
     * Cancels both the room poll and the freeze check; nothing is re-armed until the next message
     * or room event.
     */
    public void resetGameFreezeTimer() {
        messageTimer.removeCallbacks(messageRunnable);
        gameFreezeHandler.removeCallbacks(gameFreezeRunnable);
    }

    /**
     * Shows info text from other players in the centre banner, and in GommeliBatakGame also calls
     * showGommuluCards. Info sent by this user is ignored.
     */
    @Subscribe
    public void onResponse(GetInfoMessageResponse response) {

        if (response != null && response.getData() != null
                && response.getData().info != null && response.getData().userName != null
                && !userId.equals(response.getData().userName)) {

            if (response.getData().type == MessageData.INFO_TYPE) {
                showCenterLoadingDialog(response.getData().info);

                if (batakGame instanceof GommeliBatakGame) {
                    ((GommeliBatakGame) batakGame).showGommuluCards();
                }
            }

        }
    }

    /**
     * Live room messages are applied on the UI thread because they change views and the game. Any
     * exception is reported with the room token instead of propagating.
     */
    @Subscribe
    public void onResponse(final GetMessageResponse response) {
        if (response != null) {
            if (!isValidRoom(response.roomToken)) {
                return;
            }
        }

        runOnUiThread(new Runnable() {
            public void run() {

                try {
                    // true marks a live message, which re-arms the 12 s poll.
                    handleMessageResponse(response, true);
                } catch (Exception e) {
                    e.printStackTrace();

                    String token = "null";

                    if (response != null && response.roomToken != null) {
                        token = response.roomToken;
                    }

                    setLogStatusToServer();

                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException("GetMessageResponse roomtoken=" + token + "  " + e.getMessage()));
                }
            }
        });
    }

    /**
     * Rejects an event whose room token differs from the one this screen opened with. It also
     * unregisters this activity from the bus, so no later event reaches it, and shows the
     * disconnect alert. A null token on either side passes.
     */
    private boolean isValidRoom(String roomToken){
        if (this.roomToken != null && roomToken != null){
            BatakApplication.infoLog(TAG, "current roomtoken=" + this.roomToken + " new roomtoken=" + roomToken);
        }
        if (this.roomToken != null && roomToken != null && !this.roomToken.equals(roomToken)) {
            BatakApplication.errorLog(TAG, "room token değişmiş mesaj bu odaya gelmemiş.");

            try {
                BusProvider.unregister(this);
                showAlert("Oda ile bağlantı koptu");
            } catch (Exception e){
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * Filters one batch of room messages. The sender of its last message decides whether the batch
     * is ours; if not, each message with an unseen token is queued for triggerProcessingMessages
     * by type.
     */
    private void handleMessageResponse(GetMessageResponse response, boolean fromServer) {

        if (response == null
                || response.getData() == null || response.getData().size() == 0) {
            return;
        }

        // When the response names a user, our id must appear in its user list; if it is missing,
        // the game stops and the room is left.
        if (response.getUser() != null) {
            boolean existMe = false;
            for (int k = 0; k < response.getUsers().size(); k++) {
                if (response.getUsers().get(k).userId.equals(userId)) {
                    existMe = true;
                }
            }

            if (!existMe) {
                BatakApplication.errorLog(TAG, "handleMessageResponse: user listesinde user yok");

                messageTimer.removeCallbacks(messageRunnable);
                batakGame.setGameResume(false);
                if (!isLeaveRoom) {
                    showAlert(getString(R.string.disconnectRoom));
                }
                leaveRoom();
                return;
            }
        }

        ArrayList<MessageData> messages = response.getData();
        // Only the last message decides below whether the whole batch came from us.
        MessageData data = messages.get(messages.size() - 1);

        BatakApplication.infoLog(TAG, "mesaj geldi turn: " + data.turn);

        messageTimer.removeCallbacks(messageRunnable);

        // Each live message during play restarts the room poll 12 s out, so the poll fires only
        // after 12 s without messages.
        if (batakGame.isGameResume()) {
            if (fromServer) {
                messageTimer.postDelayed(messageRunnable, 12000);
            }
        }

        if (data.userName == null) {
            BatakApplication.infoLog(TAG, "mesaj username null ");
        }

        // Batches ending with our own message are ignored. So are batches ending with a non-deal
        // message from our seat outside EsliBatakGame, or with an EsliBatakGame card from the
        // partner's seat when we bid, because this device played it.
        if (data.userName != null && data.userName.equals(userId)) {
            BatakApplication.infoLog(TAG, "benim mesajım " + data.messageToken + " turn " + data.turn);
        } else if ((data.type != MessageData.BUILD_CARDS_TYPE && (!(batakGame instanceof EsliBatakGame) && data.turn == turn)) || (data.type == MessageData.HAND_PLAYED_TYPE && batakGame instanceof EsliBatakGame && batakGame.getWhoBid() == 0 && relativeTurnIndex(data.turn) == 2)) {
            BatakApplication.infoLog(TAG, "benim veya ortagımın hamlesi " + data.messageToken + " turn " + data.turn);
        } else {
            this.historicalMessages.clear();
            this.historicalMessages.addAll(messages);

            for (int k = 0; k < messages.size(); k++) {
                MessageData message = messages.get(k);
                if (message != null) {
                    if (!messageIds.contains(message.messageToken)) {

                        // Any new message means the game is moving, so the freeze state and
                        // pending freeze check are cleared.
                        isGameFreeze = false;
                        gameFreezeHandler.removeCallbacks(gameFreezeRunnable);

                        if (message.userName != null) {
                            // A message from a paused player means they are back, so the whole
                            // paused list is cleared and the banner refreshed.
                            if (pausedPlayers.contains(message.userName)) {
                                pausedPlayers.clear();
                                isAnyPausedUser = false;
                                generatePausedPlayers();
                            }

                            // One of our own messages inside someone else's batch after a deal has
                            // started is reported with the same diagnostics, then handled as
                            // usual.
                            if (!lastBuildCardsMessageToken.equals("") && message.type != MessageData.BUILD_CARDS_TYPE && message.userName != null && message.turn == turn && message.userName.equals(userId)) {

                                StringBuilder stringBuilder = new StringBuilder();
                                ArrayList<MessageData> histMessages = getHistoricalMessages();
                                if (histMessages != null && histMessages.size() > 0) {
                                    for (int i = 0; i < histMessages.size(); i++) {
                                        MessageData data2 = histMessages.get(i);
                                        if (data2 != null) {
                                            stringBuilder.append("{ token:" + data2.messageToken + " turn:" + data2.turn + " username:" + data2.userName + "},");
                                        }
                                    }
                                }

                                StringBuilder stringBuilder2 = new StringBuilder();

                                if (messageIds != null && messageIds.size() > 0) {

                                    int loopSize = 10;
                                    if (messageIds.size() < 10) {
                                        loopSize = messageIds.size();
                                    }

                                    for (int i = messageIds.size() - loopSize; i < messageIds.size(); i++) {
                                        String id = messageIds.get(i);
                                        if (id != null) {
                                            stringBuilder2.append("{ " + id + " }, ");
                                        }
                                    }
                                }

                                StringBuilder stringBuilder3 = new StringBuilder();

                                if (processedMessages != null && processedMessages.size() > 0) {

                                    int loopSize = 10;
                                    if (processedMessages.size() < 10) {
                                        loopSize = processedMessages.size();
                                    }

                                    for (int i = processedMessages.size() - loopSize; i < processedMessages.size(); i++) {
                                        String id = processedMessages.get(i);
                                        if (id != null) {
                                            stringBuilder3.append("{ " + id + " }, ");
                                        }
                                    }
                                }

                                setLogStatusToServer();

                                FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("kullancı kendi mesajını tekrar okuyor  gameMode="
                                        + gameMode + " roomtoken=" + room.getRoomToken() + " handCount=" + (batakGame.getHandCount() - 1) + " current message= " + message.messageToken + " relativeTurnLastChangeFunction=" + batakGame.getRelativeTurnLastChangeFunction() + " trumpCardType=" + batakGame.getTrumpCardType() + " whoBid=" + batakGame.getWhoBid() + " message relativeturn=" + relativeTurnIndex(message.turn) + " room relativeturn=" + batakGame.getRelativeTurn() + " client turn=" + turn + " client user=" + userId + " message turn=" + message.turn + " message user=" + message.userName + " isBuildCardError=" + isBuilCardError() + " cardSizeTrue=" + batakGame.isCardsSizeTrue + "        historical messages=    " + stringBuilder.toString() + "        processed messages=    " + stringBuilder3.toString() + "        messageIds=    " + stringBuilder2.toString()));

                                BatakApplication.errorLog(TAG, "kullancı kendi mesajını tekrar okuyor  gameMode="
                                        + gameMode + " roomtoken=" + room.getRoomToken() + " handCount=" + (batakGame.getHandCount() - 1) + " current message= " + message.messageToken + " relativeTurnLastChangeFunction=" + batakGame.getRelativeTurnLastChangeFunction() + " trumpCardType=" + batakGame.getTrumpCardType() + " whoBid=" + batakGame.getWhoBid() + " message relativeturn=" + relativeTurnIndex(message.turn) + " room relativeturn=" + batakGame.getRelativeTurn() + " client turn=" + turn + " client user=" + userId + " message turn=" + message.turn + " message user=" + message.userName + " isBuildCardError=" + isBuilCardError() + " cardSizeTrue=" + batakGame.isCardsSizeTrue + "        historical messages=    " + stringBuilder.toString() + "        processed messages=    " + stringBuilder3.toString() + "        messageIds=    " + stringBuilder2.toString());
                            }
                        }


                        BatakApplication.infoLog(TAG, "mesaj alınmamıs token=: " + message.messageToken + " turn " + message.turn);

                        // Every new token is recorded. Deals are always queued. Cards, bids and
                        // trumps are queued only once a deal token exists; earlier ones are
                        // recorded and dropped, so later copies with the same token are skipped
                        // too. Info messages are not recorded.
                        switch (message.type) {
                            case MessageData.BUILD_CARDS_TYPE:
                                messageIds.add(message.messageToken);
                                willProcessingMessages.add(message);
                                triggerProcessingMessages();

                                dismissTopLoadingDialog();
                                break;
                            case MessageData.HAND_PLAYED_TYPE:
                                messageIds.add(message.messageToken);

                                if (!lastBuildCardsMessageToken.equals("")) {
                                    BatakApplication.infoLog(TAG, message.turn + " kagıt attı aldım kagıdını adamdır kendisi :)");
                                    willProcessingMessages.add(message);

                                    triggerProcessingMessages();

                                    dismissTopLoadingDialog();
                                    dismissCenterLoadingDialog();
                                }
                                break;
                            case MessageData.BID_COUNT_TYPE:
                                messageIds.add(message.messageToken);
                                if (!lastBuildCardsMessageToken.equals("")) {
                                    BatakApplication.infoLog(TAG, message.turn + " ihalesini söyledi, ihalesi:" + message.bid);
                                    willProcessingMessages.add(message);

                                    triggerProcessingMessages();

                                    dismissTopLoadingDialog();
                                }
                                break;
                            case MessageData.TRUMP_CARD_TYPE:
                                messageIds.add(message.messageToken);
                                if (!lastBuildCardsMessageToken.equals("")) {
                                    BatakApplication.infoLog(TAG, message.turn + " kozunu söyledi, koz: " + message.trumpCardType);
                                    willProcessingMessages.add(message);

                                    triggerProcessingMessages();

                                    dismissTopLoadingDialog();
                                }
                                break;
                            case MessageData.INFO_TYPE:
                                BatakApplication.infoLog(TAG, "info message recieved");
                                break;
                            default:
                                break;
                        }

                    } else {
                        BatakApplication.infoLog(TAG, "mesaj daha önceden alındı " + message.messageToken + " turn " + message.turn);
                    }
                } else {
                    BatakApplication.errorLog(TAG, "mesaj null ");
                }
            }
        }
    }

    /**
     * Ignored once the room has been left. Room-not-found stops the game and leaves, and it is
     * reported only if the room was full and play was running. User-not-found only stops the poll
     * and alerts.
     */
    @Subscribe
    public void onResponse(ErrorResponse response) {
        BatakApplication.infoLog(TAG, "errorResponse");
        if (isLeaveRoom) {
            return;
        }
        if (response.statusCode == StatusCodes.ERROR_ROOM_NOT_FOUND) {
            if (!isFinishing()) {
                messageTimer.removeCallbacks(messageRunnable);
                // Read before setGameResume(false), for the report of a game lost mid-play.
                boolean wasGameResume = batakGame.isGameResume();
                batakGame.setGameResume(false);
                showAlert("Oda ile bağlantı koptu");
                leaveRoom();

                if (players.size() == userCount && wasGameResume) {
                    setLogStatusToServer();

                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException("gameResume room not found roomtoken= " + room.getRoomToken()));
                    BatakApplication.errorLog(TAG, "gameResume room not found roomtoken= " + room.getRoomToken());
                }
            }
        } else if (response.statusCode == StatusCodes.ERROR_USER_NOT_FOUND) {
            if (!isFinishing()) {
                messageTimer.removeCallbacks(messageRunnable);

                showAlert("Oda ile bağlantı koptu");
            }
        }
    }

    /**
     * Marks the socket as down without arming the timeout; DisconnectResponse does that.
     */
    @Subscribe
    public void onResponse(ConnectionErrorResponse response) {
        isConnected = false;
    }

    /**
     * Pauses our own turn timer if the move is ours, drops the paused list, stops the poll and
     * freeze check, shows the reconnect banner, and gives the connection 20 s before
     * connectionTimeoutRunnable leaves the room.
     */
    @Subscribe
    public void onResponse(DisconnectResponse response) {

        if (batakGame != null && batakGame.isGameResume()) {
            boolean sameTurn = false;
            if (batakGame.getRelativeTurn() == 0) {

                sameTurn = true;
            } else {
                if (batakGame instanceof EsliBatakGame) {
                    if (batakGame.getRelativeTurn() == 2 && batakGame.getWhoBid() == 0) {

                        sameTurn = true;
                    }
                }
            }

            if (sameTurn) {
                try {
                    BatakApplication.infoLog("KULLANICI DISCONNECT", "oyun durdu, timer de durdu");

                    Log.d("CANCEL TIMER", "3");

                    if (batakGame != null) {
                        batakGame.cancelTimer(batakGame.getLastTimerType());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        pausedPlayers.clear();
        isAnyPausedUser = false;
        messageTimer.removeCallbacks(messageRunnable);
        gameFreezeHandler.removeCallbacks(gameFreezeRunnable);
        isConnected = false;
        showTopLoadingDialog("Bağlantı Yeniden Sağlanıyor");
        connectionTimeoutHandler.postDelayed(connectionTimeoutRunnable, 20000);
    }

    @Subscribe
    public void onResponse(ConnectResponse response) {

        BatakApplication.infoLog(TAG, "connected");
        // With the paused list emptied at disconnect, this hides the reconnect banner during play.
        generatePausedPlayers();
        connectionTimeoutHandler.removeCallbacks(connectionTimeoutRunnable);

        // The room is requested 1 s after connecting; its response replays missed messages or
        // resends our last batch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (room != null && room.getRoomToken() != null) {
                    BatakApplication.infoLog(TAG, "connected update room 1");
                    RoomState roomState = new RoomState();
                    roomState.setRoomToken(room.getRoomToken());
                    emit(Method.UPDATE_ROOM, roomState);
                } else {
                    BatakApplication.infoLog(TAG, "connected update room 1 room token null!!!!!!");
                }
            }
        }, 1000);

        // Only a real reconnect, when the flag was still false, re-arms the poll for 10 s, shows
        // the confirmation toast and restarts our timer. The flag is set afterwards so repeated
        // connect events skip this.
        if (!isConnected) {
            messageTimer.removeCallbacks(messageRunnable);
            if (batakGame.isGameResume()) {
                messageTimer.postDelayed(messageRunnable, 10000);
            }
            showToast(this, "Bağlantı Yeniden Sağlandı!", CONFIRM);

            if (batakGame.isGameResume()) {
                boolean sameTurn = false;
                if (batakGame.getRelativeTurn() == 0) {
                    sameTurn = true;
                } else {
                    if (batakGame instanceof EsliBatakGame) {
                        if (batakGame.getRelativeTurn() == 2
                                && batakGame.getWhoBid() == 0) {
                            sameTurn = true;
                        }
                    }
                }

                if (sameTurn) {
                    try {
                        BatakApplication.infoLog("KULLANICI RESUME", "oyun devam ediyor, timer resetlendi");

                        batakGame.restartTimer(batakGame.getLastTimerType(), handTimeInt);

                        sendNotification("Oyun devam ediyor!");

                        if (PreferencesUtils.getPreferredVibration(this)) {
                            Utils.vibrate(this);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


        }
        isConnected = true;
    }

    /**
     * Moves are blocked while any player is paused or this device is offline.
     */
    @Override
    public boolean canSendMessage() {
        if (isAnyPausedUser) {
            return false;
        }

        if (!isConnected) {
            return false;
        }

        return true;
    }

    /**
     * Shows the remaining time and makes the timer view visible on first use.
     */
    @Override
    public void setRemaningTime(int time) {
        if (remainingTimeTV != null) {
            remainingTimeTV.setVisibility(View.VISIBLE);
            remainingTimeTV.setText(time + "");
        }
    }

    /**
     * turn is a relative seat, mapped to views as in setPlayerNameAndImages; seat 0 also makes the
     * own avatar visible.
     */
    @Override
    public void setPoint(int turn, int totalPoint) {
        switch (turn) {
            case 0:
                ownPointTV.setText(totalPoint + "");
                ownImg.setVisibility(View.VISIBLE);
                break;
            case 1:
                firstAgainistPointTV.setText(totalPoint + "");
                firstAgainistPointTV.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (batakGame instanceof GommeliBatakGame) {
                    thirdAgainistPointTV.setText(totalPoint + "");
                    thirdAgainistPointTV.setVisibility(View.VISIBLE);
                } else {
                    secondAgainistPointTV.setText(totalPoint + "");
                    secondAgainistPointTV.setVisibility(View.VISIBLE);
                }

                break;
            case 3:
                thirdAgainistPointTV.setText(totalPoint + "");
                thirdAgainistPointTV.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }

    }

    /**
     * Bids are shown in the total views in parentheses, so a bid of 5 appears as (5).
     */
    @Override
    public void setBid(int turn, int bid) {
        switch (turn) {
            case 0:
                ownTotalPointTV.setText("(" + bid + ")");
                ownTotalPointTV.setVisibility(View.VISIBLE);
                break;
            case 1:
                firstAgainistTotalPointTV.setText("(" + bid + ")");
                firstAgainistTotalPointTV.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (batakGame instanceof GommeliBatakGame) {
                    thirdAgainistTotalPointTV.setText("(" + bid + ")");
                    thirdAgainistTotalPointTV.setVisibility(View.VISIBLE);
                } else {
                    secondAgainistTotalPointTV.setText("(" + bid + ")");
                    secondAgainistTotalPointTV.setVisibility(View.VISIBLE);
                }


                break;
            case 3:
                thirdAgainistTotalPointTV.setText("(" + bid + ")");
                thirdAgainistTotalPointTV.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }

    }

    /**
     * An unknown suit value still makes the icon visible, keeping the previous image.
     */
    @Override
    public void setTrumpImage(int trumpCardType) {
        trumpImg.setVisibility(View.VISIBLE);
        switch (trumpCardType) {
            case IskambilModel.CLUB:
                trumpImg.setImageResource(R.drawable.club);
                break;
            case IskambilModel.DIAMOND:
                trumpImg.setImageResource(R.drawable.diamond);
                break;
            case IskambilModel.SPADE:
                trumpImg.setImageResource(R.drawable.spade);
                break;
            case IskambilModel.HEART:
                trumpImg.setImageResource(R.drawable.heart);
                break;

            default:
                break;
        }
    }

    @Override
    public void clearTrumpImage() {
        if (trumpImg != null) {
            trumpImg.setVisibility(View.GONE);
        }
    }

    /**
     * Blanks all bids and resets every trick count to 0; each view is null-checked so this may run
     * before setViews.
     */
    @Override
    public void clearPointsAndBids() {
        if (ownTotalPointTV != null) {
            ownTotalPointTV.setText("");
        }
        if (firstAgainistTotalPointTV != null) {
            firstAgainistTotalPointTV.setText("");
        }
        if (secondAgainistTotalPointTV != null) {
            secondAgainistTotalPointTV.setText("");
        }

        if (thirdAgainistTotalPointTV != null) {
            thirdAgainistTotalPointTV.setText("");
        }

        if (ownPointTV != null) {
            ownPointTV.setText("0");

        }
        if (firstAgainistPointTV != null) {
            firstAgainistPointTV.setText("0");
        }
        if (secondAgainistPointTV != null) {
            secondAgainistPointTV.setText("0");
        }
        if (thirdAgainistPointTV != null) {
            thirdAgainistPointTV.setText("0");
        }
    }

    /**
     * Leaving a running game counts as a loss: the lost event is recorded, the win streak reset,
     * bonus achievements revealed and analytics sent with the freeze flag. Running is cleared
     * first, so a second call records no second loss.
     */
    @Override
    public void leaveRoom() {
        try {
            BatakApplication.infoLog(TAG, "Leaving room.");

            if (batakGame.isGameResume()) {
                batakGame.setGameResume(false);
                incrementPlayerEvent(getString(R.string.lost_event));

                ProfileInfoSharedPreferences.setStrikeCount(this, 0);

                revealBonusAchivements();

                try {
                    BatakApplication
                            .getmTracker()
                            .send(new HitBuilders.EventBuilder()
                                    .setCategory("Exit Game")
                                    .setAction(CreateNewRoomDialog.gameModes[gameMode]
                                            + "Leave Room When Game Continue")
                                    .setLabel("Freeze " + isGameFreeze).build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            isLeaveRoom = true;

            RoomState roomState = new RoomState();
            roomState.setUser(me);
            roomState.setRoomToken(room.getRoomToken());
            // Tells the server this user left; other failures in this method are swallowed so
            // leaving never throws.
            emit(Method.DISCONNECT_TO_ROOM, roomState);

            BatakApplication
                    .getmTracker()
                    .send(new HitBuilders.EventBuilder().setCategory("Game")
                            .setAction("Online Batak").setLabel("Leave Room")
                            .build());

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        } catch (Exception ignored) {

        }
    }

    /**
     * Records our played card. turn is a relative seat and is converted to the server seat. The
     * card is flushed at once unless we or our bidding side won the trick, in which case it waits
     * in messageDatas for the next flushed send.
     */
    @Override
    public void sendNewMoveMessageToAganist(IskambilModel card, int turn, int winnerTurn) {

        if (!batakGame.isGameResume()) {
            return;
        }

        // Computed from the cards already dropped. At 0, this is the last card of the deal and the
        // batch is flushed whatever the winner.
        int remaningCardCount = BaseBatakGame.TOTAL_CARD_COUNT - batakGame.getAllDroppedCards().size();

        int realTurn = turnIndex(turn);

        int whoBid = turnIndex(batakGame.getWhoBid());

        BatakApplication.infoLog("CANCEL TIMER", "5");

        batakGame.cancelTimer(-1);
        MessageData data = new MessageData();
        data.type = MessageData.HAND_PLAYED_TYPE;
        data.turn = realTurn;
        data.userName = userId;
        // Token made of suit, number, seat and deal token, so it is unique per card per deal. A
        // repeat is reported below but the message is still sent.
        data.messageToken = "handPlayed-" + card.type + "-" + card.number + "-" + realTurn + "-" + lastBuildCardsMessageToken;
        data.playedCard = card;
        data.whoBid = whoBid;

        if (messageIds.contains(data.messageToken)) {
            StringBuilder stringBuilder = new StringBuilder();
            ArrayList<MessageData> histMessages = getHistoricalMessages();
            if (histMessages != null && histMessages.size() > 0) {
                for (int i = 0; i < histMessages.size(); i++) {
                    MessageData data2 = histMessages.get(i);
                    if (data2 != null) {
                        stringBuilder.append("{ token:" + data2.messageToken + " turn:" + data2.turn + " username:" + data2.userName + "},");
                    }
                }
            }

            StringBuilder stringBuilder2 = new StringBuilder();

            if (messageIds != null && messageIds.size() > 0) {

                int loopSize = 10;
                if (messageIds.size() < 10) {
                    loopSize = messageIds.size();
                }

                for (int i = messageIds.size() - loopSize; i < messageIds.size(); i++) {
                    String id = messageIds.get(i);
                    if (id != null) {
                        stringBuilder2.append("{ " + id + " }, ");
                    }
                }
            }

            StringBuilder stringBuilder3 = new StringBuilder();

            if (processedMessages != null && processedMessages.size() > 0) {

                int loopSize = 10;
                if (processedMessages.size() < 10) {
                    loopSize = processedMessages.size();
                }

                for (int i = processedMessages.size() - loopSize; i < processedMessages.size(); i++) {
                    String id = processedMessages.get(i);
                    if (id != null) {
                        stringBuilder3.append("{ " + id + " }, ");
                    }
                }
            }

            setLogStatusToServer();

            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("same message error  gameMode="
                    + gameMode + " roomtoken=" + room.getRoomToken() + " handCount=" + (batakGame.getHandCount() - 1) + " current message= " + data.messageToken + " relativeTurnLastChangeFunction=" + batakGame.getRelativeTurnLastChangeFunction() + " trumpCardType=" + batakGame.getTrumpCardType() + " whoBid=" + batakGame.getWhoBid() + " message relativeturn=" + turn + " room relativeturn=" + batakGame.getRelativeTurn() + " client turn=" + realTurn + " client user=" + userId + " message turn=" + data.turn + " message user=" + data.userName + " isBuildCardError=" + isBuilCardError() + " cardSizeTrue=" + batakGame.isCardsSizeTrue + "        historical messages=    " + stringBuilder.toString() + "        processed messages=    " + stringBuilder3.toString() + "        messageIds=    " + stringBuilder2.toString()));
        }

        messageIds.add(data.messageToken);

        BatakApplication.infoLog(TAG, "ben: " + realTurn + ", bir kagıt attım, numara :" + card.number + " type:"
                + card.type);
        messageDatas.add(data);

        // The batch is held back when the trick winner is this player (or the partner, when this side bid)
        boolean send = true;
        if (batakGame instanceof EsliBatakGame) {
            if (batakGame.getWhoBid() == 0) {

                // In EsliBatakGame when we bid, the partner sits two seats on: with realTurn 1
                // that is (1 + 2) % 4 = 3, and a trick won by seat 1 or 3 holds the batch.
                int myPartnerTurn = (realTurn + 2) % 4;

                if (winnerTurn == realTurn || winnerTurn == myPartnerTurn) {
                    send = false;
                }

                if (winnerTurn == realTurn) {
                    BatakApplication.infoLog(TAG, "winner turn benim mesajı yollama!!");
                }

                if (winnerTurn == myPartnerTurn) {
                    BatakApplication.infoLog(TAG, "winner turn partner mesajı yollama!!");
                }
            } else if (winnerTurn == realTurn) {
                send = false;
            }
        } else if (winnerTurn == realTurn) {
            send = false;
        }

        // Flushed batches are kept in lastSentMessages for resending after a resync, and
        // messageDatas starts empty again.
        if (send || remaningCardCount == 0) {
            sendMessageToPeers(messageDatas);
            lastSentMessages.clear();
            lastSentMessages.addAll(messageDatas);
            messageDatas.clear();
            BatakApplication.infoLog(TAG, "ben: " + realTurn + "sendNewMoveMessageToAganist mesaj(lar) yollandı!");
        }
    }

    /**
     * Records our bid with a token of value, seat and deal. whoBid is -1 in bid messages. The bid
     * is flushed at once unless deferSend holds it for the next flushed send.
     */
    @Override
    public void sendBidMessage(final int bid, int turn, boolean deferSend) {

        if (!batakGame.isGameResume()) {
            return;
        }

        BatakApplication.infoLog("CANCEL TIMER", "4");
        batakGame.cancelTimer(-1);
        int realTurn = turnIndex(turn);
        dismissCenterLoadingDialog();
        MessageData data = new MessageData();
        data.type = MessageData.BID_COUNT_TYPE;
        data.turn = realTurn;
        data.bid = bid;
        data.userName = userId;
        data.whoBid = -1;
        data.messageToken = "bid-" + bid + "-" + realTurn + "-" + lastBuildCardsMessageToken;
        messageIds.add(data.messageToken);
        messageDatas.add(data);
        BatakApplication.infoLog(TAG, "ben: " + realTurn + "ihale soyledim, ihale: " + bid);

        // When deferSend is true the bid only joins messageDatas, and it goes out with the next
        // flushed send.
        if (!deferSend) {
            sendMessageToPeers(messageDatas);
            lastSentMessages.clear();
            lastSentMessages.addAll(messageDatas);
            messageDatas.clear();
            BatakApplication.infoLog(TAG, "ben: " + realTurn + "sendBidMessage mesaj(lar) yollandı!");
        }

    }

    /**
     * Queues our trump choice without sending it; it leaves with the next flushed send, so a trump
     * followed by our first card reaches others as one ordered batch.
     */
    @Override
    public void sendTrumpCardTypeMessage(int trumpCardType, int turn) {

        if (!batakGame.isGameResume()) {
            return;
        }

        BatakApplication.infoLog("CANCEL TIMER", "6");
        batakGame.cancelTimer(-1);
        int realTurn = turnIndex(turn);

        // whoBid is converted from a relative seat to a server seat before it goes into the
        // message.
        int whoBid = turnIndex(batakGame.getWhoBid());

        dismissCenterLoadingDialog();
        MessageData data = new MessageData();
        data.type = MessageData.TRUMP_CARD_TYPE;
        data.turn = realTurn;
        data.trumpCardType = trumpCardType;
        data.userName = userId;
        data.whoBid = whoBid;
        data.messageToken = "trump-" + trumpCardType + "-" + realTurn + "-" + lastBuildCardsMessageToken;
        messageIds.add(data.messageToken);
        messageDatas.add(data);
        BatakApplication.infoLog(TAG, "ben: " + realTurn + "koz soyledim, koz: " + trumpCardType);
    }

    /**
     * Same as the two-argument version, but it also carries the put-aside and hidden cards that
     * the three-player receiver adopts in triggerProcessingMessages.
     */
    @Override
    public void sendTrumpCardTypeMessage(int trumpCardType, int turn, ArrayList<IskambilModel> dropped, ArrayList<IskambilModel> invisibles) {

        if (!batakGame.isGameResume()) {
            return;
        }

        BatakApplication.infoLog("CANCEL TIMER", "6");
        batakGame.cancelTimer(-1);
        int realTurn = turnIndex(turn);

        int whoBid = turnIndex(batakGame.getWhoBid());

        dismissCenterLoadingDialog();
        MessageData data = new MessageData();
        data.type = MessageData.TRUMP_CARD_TYPE;
        data.turn = realTurn;
        data.trumpCardType = trumpCardType;
        data.userName = userId;
        data.whoBid = whoBid;
        data.droppedCards = dropped;
        data.invisibleCards = invisibles;
        data.messageToken = "trump-" + trumpCardType + "-" + realTurn + "-" + lastBuildCardsMessageToken;
        messageIds.add(data.messageToken);
        messageDatas.add(data);
        BatakApplication.infoLog(TAG, "ben: " + realTurn + "koz soyledim, koz: " + trumpCardType);
    }

    /**
     * Info text goes out at once through INFO_MESSAGE, without a token or a place in messageIds,
     * so it never enters the move queue.
     */
    @Override
    public void sendInfoMessage(int turn, String info) {

        int realTurn = turnIndex(turn);

        MessageData data = new MessageData();

        data.turn = realTurn;
        data.userName = userId;
        data.info = info;
        data.type = MessageData.INFO_TYPE;

        InfoMessage infoMessage = new InfoMessage();
        infoMessage.setRoomToken(room.getRoomToken());
        infoMessage.setMessage(data);

        emit(Method.INFO_MESSAGE, infoMessage);

        BatakApplication.infoLog(TAG, "info message sent");
    }

    /**
     * Releases the one-at-a-time lock and applies the next queued message; this is the only place
     * in this class that sets processing back to false.
     */
    @Override
    public void onSimulateMessageFinished() {
        setProcessing(false);
        triggerProcessingMessages();
    }

    /**
     * Clears deal state so the next deal message is accepted as a new round: build flags, pending
     * batch, and the accepted-deal marker. The room poll is cancelled until the delayed updateRoom
     * below re-arms it.
     */
    public void reset(final int seconds) {

        isBuilCardError = false;
        isHandPlayedWrongTime = false;
        isBidWrongTime = false;
        isTrumpWrongTime = false;

        BatakApplication.infoLog(TAG, "reset");

        buildCardsMessageData = null;

        messageDatas.clear();
        isCardsBuildReceived = false;
        messageTimer.removeCallbacks(messageRunnable);

        // The room is re-read after (seconds * 1000) + 2000 ms. For example, 13 seconds
        // wait 15000 ms. Because isCardsBuildReceived is now false, that update re-arms the 4 s
        // poll.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateRoom(room);
            }
        }, (seconds * 1000) + 2000);

    }

    /**
     * Fills the own seat from the signed-in Play Games profile: name, level, score and icon. It
     * then registers for quest updates. Errors are only printed.
     */
    @Override
    public void onConnected(Bundle connectionHint) {

        try {
            name = Games.Players.getCurrentPlayer(mGoogleApiClient).getDisplayName();
            if (name != null) {
                ownNameTV.setText(name);
            }

            ownLevelTV.setText(getLevelName(this, ownPlayerLevel));
            ownRankTV.setText(score + "");
            try {
                Picasso.get().load(Games.Players.getCurrentPlayer(mGoogleApiClient).getIconImageUrl())
                        .transform(new RoundedTransform()).into(ownImg);
            } catch (Exception ignored) {
            }

            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                Games.Quests.registerQuestUpdateListener(mGoogleApiClient, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int status) {

        // Reconnects the Play Games client right after a suspension.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        BatakApplication.infoLog(TAG, "onConnectionFailed(): attempting to resolve");

    }

    @Override
    public void onQuestCompleted(Quest quest) {
        // Hands a completed quest to claimTheQuests.
        claimTheQuests(quest);
    }

    /**
     * Hides the top banner that paused-player and reconnect notices use.
     */
    public void dismissTopLoadingDialog() {
        if (loadingLL != null) {
            loadingLL.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the top banner with the given text; null checks allow calls before setViews.
     */
    public void showTopLoadingDialog(String text) {

        if (loadingLL != null) {
            loadingLL.setVisibility(View.VISIBLE);
        }
        if (loadingTextV != null) {
            loadingTextV.setText(text);
        }
    }

    /**
     * Hides the centre banner that waiting, start and info messages use.
     */
    public void dismissCenterLoadingDialog() {
        if (centerLoadingLL != null) {
            centerLoadingLL.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the centre banner with the given text, replacing any earlier text.
     */
    public void showCenterLoadingDialog(String text) {

        if (centerLoadingLL != null) {
            centerLoadingLL.setVisibility(View.VISIBLE);
        }
        if (centerLoadingTextV != null) {
            centerLoadingTextV.setText(text);
        }
    }
}
