/*
 * Drives the card game's main menu. It shows the player's name, picture, score, win and loss
 * counts, rank and level progress, and routes taps to sign-in, settings, leaderboards,
 * achievements, quests, rewarded videos and the rooms screen. The state of the Google API client
 * decides the path: once connected, onConnected pulls score, events and quests from Play Games
 * into ProfileInfoSharedPreferences and the application's Scores; otherwise the local profile,
 * local rank and a server leaderboard fetched through Retrofit are used. setProfileInfos
 * re-renders the profile area from those stores and runs again after ads close, games return,
 * logouts and rank updates. Rewarded ads come from AppLovin MAX and AdMob; each reloads after
 * dismissal, and each falls back on the other when not ready.
 */
package com.obrilio.batak;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestBuffer;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obrilio.batak.adapter.LeaderboardsAdapter;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.components.AvatarSelectDialog;
import com.obrilio.batak.components.LeaderboardsDialog;
import com.obrilio.batak.components.RateMePopup;
import com.obrilio.batak.components.UserProfileDialog;
import com.obrilio.batak.constants.Constants;
import com.obrilio.batak.constants.ScoreConstants;
import com.obrilio.batak.gameutils.utils.BaseGameUtils;
import com.obrilio.batak.model.Scores;
import com.obrilio.batak.model.User;
import com.obrilio.batak.notification.MyFirebaseMessagingService;
import com.obrilio.batak.retrofit.requests.InitRequest;
import com.obrilio.batak.retrofit.responses.GetUsersRankListResponse;
import com.obrilio.batak.retrofit.responses.InitResponse;
import com.obrilio.batak.retrofit.services.InitService;
import com.obrilio.batak.retrofit.services.RankService;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;
import com.obrilio.batak.utils.RoundedTransform;
import com.obrilio.batak.utils.Utils;
import com.safedk.android.internal.special.SpecialsBridge;
import com.safedk.android.utils.Logger;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.tooltip.TooltipManager;

import java.util.ArrayList;
import java.util.Hashtable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing the connection, click, quest and MAX rewarded listeners on the activity itself
 * sends all these events to one instance. onClick tells them apart by comparing the view with its
 * fields, and onActivityResult by comparing the request code.
 */
public class GameMenuActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener,
        QuestUpdateListener, MaxRewardedAdListener {

    public static final String TAG = "GameMenuActivity";
    private SignInButton signinBtn;
    private LinearLayout playButton;
    private LinearLayout leaderBoardsButton;
    private LinearLayout achivementsButton;
    private LinearLayout settingsButton;
    private ImageView editNameImg;
    private ImageView profileImg;
    private ImageView rewardVideoBadge;
    /**
     * Set to the result of BaseGameUtils.resolveConnectionFailure in onConnectionFailed and
     * cleared when the RC_SIGN_IN result comes back. While it is true, further connection failures
     * return early, so a second resolution flow does not start on top of the first.
     */
    private boolean mResolvingConnectionFailure = false;
    /**
     * Allows one automatic failure resolution. onCreate sets it to false when the user earlier
     * rejected sign-in, and onConnected and onConnectionFailed clear it. After the first attempt,
     * only an explicit request through mSignInClicked can open the sign-in flow again.
     */
    private boolean canAutoSignIn = true;
    /**
     * Set just before connect() when the user taps sign-in, achievements or quests while
     * disconnected, so the failure that follows is resolved even after canAutoSignIn is spent. It
     * is cleared on connect, on suspension and on each resolution attempt.
     */
    private boolean mSignInClicked = false;
    /**
     * Request codes for startActivityForResult. onActivityResult compares them with equality, so
     * each must stay distinct; their numeric order carries no meaning (BATAK_GAME is 9005 and
     * SETTINGS is 9006).
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_LEADERBOARD = 9002;
    private static final int RC_ACHIVEMENT = 9003;
    private static final int RC_QUESTS = 9004;
    private static final int SETTINGS = 9006;
    private static final int BATAK_GAME = 9005;
    private Toolbar toolbar;
    private LinearLayout statsLL;

    private TextView scoreTV;
    private TextView wonCountTV;
    private TextView loseCountTV;
    private TextView levelTV;
    private LinearLayout percentLL;
    private TextView percentTV;
    private TextView profileNameTV;
    private TextView wonTitleTV;
    private TextView loseTitleTV;
    private TextView scoreTitleTV;
    private TextView rankingTV;
    private TextView rankingTitleTV;
    private LinearLayout percentRootLL;
    private LinearLayout topLL;
    /**
     * Progress within the current level, from 0 to 100, written by setLevelPercent and rendered by
     * setLevelToTextView.
     */
    private float percent;
    /**
     * Both are created anew for each invite tap. callbackManager is non-null only while a game
     * request is pending: onActivityResult forwards results to it when it is set, and every
     * outcome of the request callback sets it back to null.
     */
    private GameRequestDialog gameRequestDialog;
    private CallbackManager callbackManager;
    private MenuItem appInviteItem;
    /**
     * Filled by onCreateOptionsMenu. onConnected and onPrepareOptionsMenu reach questsItem inside
     * try blocks, because a connection can complete before the menu exists.
     */
    private MenuItem questsItem;
    private TextView questsCountTV;
    /**
     * One lazily created dialog, shared by both showProgress variants and closed by
     * dismissProgress.
     */
    private ProgressDialog progressDialog;
    private ImageView showRewardVideoButton;

    /**
     * Repeats the notification popup handling of onCreate, but only for an intent whose action is
     * NOTIFICATION_ACTION. Unlike onCreate, it calls equals on the type value itself, so it needs
     * the type extra to be present. Because onCreate already removes body and title, an intent
     * handled there fails the null checks here and its popup is not shown twice.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (getIntent() != null) {
            String action = getIntent().getAction();
            if (action != null && action.equals("NOTIFICATION_ACTION")) {
                Bundle extras = getIntent().getExtras();
                if (extras != null && extras.getString("body") != null && extras.getString("title") != null
                        && !extras.getString("type").equals(MyFirebaseMessagingService.STANDARD_TYPE)) {
                    String type = extras.getString("type");
                    String title = extras.getString("title");
                    String body = extras.getString("body");
                    if (type.equals(MyFirebaseMessagingService.INFO_ACTION_POPUP_TYPE)) {
                        String actionLink = extras.getString("actionLink");
                        String positiveButton = extras.getString("positiveButtonText");
                        // An action popup needs a link that is neither null nor empty, plus a
                        // button text. When either is missing, a notification of that type shows
                        // nothing.
                        if (actionLink != null && !actionLink.equals("") && positiveButton != null) {
                            showActionPopup(this, title, body, actionLink, positiveButton);
                        }
                    } else {
                        showInfoPopup(this, title, body);
                    }
                }

                // Dropping body and title makes later resumes with the same intent skip the popup,
                // since both null checks above then fail.
                try {
                    getIntent().removeExtra("body");
                    getIntent().removeExtra("title");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Connects on each start. The outcome arrives in onConnected or onConnectionFailed, which
     * choose between the signed-in and the signed-out menu.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart(): Connecting to Google APIs");
        try {
            mGoogleApiClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Disconnects only when the activity is destroyed, and only if the client is connected.
        // onStart calls connect again on every start.
        super.onDestroy();
        Log.d(TAG, "onStop(): Disconnecting from Google APIs");
        try {
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the screen in a fixed order: topic subscription, notification popup, sign-in
     * preference, view binding, profile rendering, rating popup and ad loading. setViews must come
     * before setProfileInfos and before the ad loads, because both write to the views it binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_activity);
        try {
            // Subscribes this device to the allDevices messaging topic on every creation. A
            // failure is only printed.
            FirebaseMessaging.getInstance().subscribeToTopic("allDevices");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Here the constant is the receiver of equals, so a missing type counts as
            // non-standard. A notification with body and title but no type falls through to
            // showInfoPopup.
            if (extras.getString("body") != null && extras.getString("title") != null
                    && !MyFirebaseMessagingService.STANDARD_TYPE.equals(extras.getString("type"))) {
                String type = extras.getString("type");
                String title = extras.getString("title");
                String body = extras.getString("body");
                if (MyFirebaseMessagingService.INFO_ACTION_POPUP_TYPE.equals(type)) {
                    String actionLink = extras.getString("actionLink");
                    String positiveButton = extras.getString("positiveButtonText");
                    if (actionLink != null && !actionLink.equals("") && positiveButton != null) {
                        showActionPopup(this, title, body, actionLink, positiveButton);
                    }
                } else {
                    showInfoPopup(this, title, body);
                }
            }

            // Removed so that onResume, which reads the same intent, does not show the popup
            // again.
            try {
                getIntent().removeExtra("body");
                getIntent().removeExtra("title");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A stored rejection stops onConnectionFailed from opening the sign-in flow on its own at
        // startup; after that, only an explicit tap does.
        canAutoSignIn = !ProfileInfoSharedPreferences.getRejectSignIn(this);
        setViews();
        // Signed-out players get initializeFireBaseStore here. logout and the BATAK_GAME result
        // repeat this for the same case.
        if (!ProfileInfoSharedPreferences.isLogin(this)) {
            initializeFireBaseStore();
        }
        setProfileInfos();
        RateMePopup.show(this);

        // Started with an empty completion listener; the ad loads below do not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // The AdMob load starts at once and the MAX load 3000 ms later, after its instance and
        // listener are set. The catch takes only Error, so an exception thrown here is not caught.
        try {
            this.createMaxRewardedVideoAd();
            this.loadRewardedVideoAd();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadMaxRewardedVideoAd();
                }

            }, 3000);
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private ImageView badgeImg;
    private TextView badgeTV;

    // APPLOVIN
    private void createMaxRewardedVideoAd() {
        // Must run before loadMaxRewardedVideoAd, which dereferences maxRewardedAd. Registering
        // the activity as the listener routes the MAX callbacks below to this instance.
        maxRewardedAd = MaxRewardedAd.getInstance(getString(R.string.max_rewarded_video_ad_id), this);
        maxRewardedAd.setListener(this);
    }

    /**
     * A successful load reaches onAdLoaded, which shows the button. onAdHidden calls this again,
     * so a fresh ad is waiting after each showing.
     */
    private void loadMaxRewardedVideoAd() {
        maxRewardedAd.loadAd();
    }

    /**
     * Hides the button and badge before showing, so a second tap cannot start another ad. Falls
     * back to the AdMob ad when the MAX ad is not ready and that one is loaded.
     */
    private void showMaxRewardedVideo() {
        rewardVideoBadge.setVisibility(View.INVISIBLE);
        showRewardVideoButton.setVisibility(View.INVISIBLE);
        if (maxRewardedAd != null && maxRewardedAd.isReady()) {
            maxRewardedAd.showAd();
        } else if (rewardedVideoAd != null) {
            showRewardedVideo();
        }
    }

    /**
     * showMaxRewardedVideo checks it for null and for readiness before showing.
     */
    protected MaxRewardedAd maxRewardedAd;
    /**
     * Points to announce for the MAX ad being shown. onUserRewarded sets it, and onAdHidden reads
     * it and resets it to 0, so the toast appears only when that showing granted a reward.
     */
    private int maxRewardPoints = 0;

    /**
     * This empty callback and the empty ones below complete MaxRewardedAdListener. Display and
     * load failures leave the button as it already is.
     */
    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {

    }

    /**
     * Announces the reward, then resets the counter so a later showing without a reward shows no
     * toast. It starts loading the next ad and re-renders the profile one second later, so points
     * added by addPlayerPoint appear.
     */
    @Override
    public void onAdHidden(MaxAd ad) {
        if (maxRewardPoints > 0)
            showToast(this, "Tebrikler, " + maxRewardPoints + " puan kazandınız!", CONFIRM);
        maxRewardPoints = 0;
        loadMaxRewardedVideoAd();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setProfileInfos();
            }
        }, 1000);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {

    }

    /**
     * Visibility follows the stored button preference. The AdMob load applies the same rule, so
     * the button appears when either network loads, unless the preference turns it off.
     */
    @Override
    public void onAdLoaded(MaxAd ad) {
        if (ProfileInfoSharedPreferences.getShowRewardedVideoButton(this) == Constants.NOT_SHOW_REWARDED_VIDEO_BUTTON) {
            showRewardVideoButton.setVisibility(View.INVISIBLE);
            rewardVideoBadge.setVisibility(View.INVISIBLE);
        } else {
            showRewardVideoButton.setVisibility(View.VISIBLE);
            rewardVideoBadge.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {

    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {

    }

    /**
     * Always credits 5 points, whatever amount the MaxReward carries. The toast in onAdHidden
     * reads maxRewardPoints.
     */
    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        maxRewardPoints = 5;
        addPlayerPoint(5);
    }

    // ADMOB
    private void loadRewardedVideoAd() {
        // Loads one AdMob rewarded ad into rewardedVideoAd. A failure sets the field to null,
        // which makes showRewardedVideo fall back to MAX. A success stores the ad, updates the
        // button and attaches the callback that handles its dismissal.
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(this, getString(R.string.reward_ad_id),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(TAG, loadAdError.getMessage());
                        rewardedVideoAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        rewardedVideoAd = ad;
                        Log.d(TAG, "Ad was loaded.");
                        if (ProfileInfoSharedPreferences.getShowRewardedVideoButton(GameMenuActivity.this) == Constants.NOT_SHOW_REWARDED_VIDEO_BUTTON) {
                            showRewardVideoButton.setVisibility(View.INVISIBLE);
                            rewardVideoBadge.setVisibility(View.INVISIBLE);
                        } else {
                            showRewardVideoButton.setVisibility(View.VISIBLE);
                            rewardVideoBadge.setVisibility(View.VISIBLE);
                        }

                        // The callback belongs to this ad instance only, so every ad loaded
                        // through this method gets its own.
                        rewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                Log.d(TAG, "Ad was shown.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                Log.d(TAG, "Ad failed to show.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Set the ad reference to null so you don't show the ad a second time.
                                Log.d(TAG, "Ad was dismissed.");
                                // Clearing the field keeps the same ad from being shown again
                                // before the reload below replaces it.
                                rewardedVideoAd = null;
                                // rewardItem is set by onUserEarnedReward in showRewardedVideo, so
                                // it is non-null only when this showing earned a reward. It is
                                // then reset, so the next showing starts without one.
                                if (rewardItem != null) {
                                    showToast(GameMenuActivity.this, "Tebrikler, " + rewardItem.getAmount() + " puan kazandınız!", CONFIRM);
                                }
                                rewardItem = null;
                                Log.d("onRewardedVideoAdClosed", "");
                                // Each dismissal loads the next ad, so the ad and the button keep
                                // coming back as long as loads succeed. The delayed
                                // setProfileInfos picks up points credited during the showing.
                                loadRewardedVideoAd();
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        setProfileInfos();
                                    }

                                }, 1000);
                            }
                        });
                    }
                });
    }

    /**
     * Reward of the AdMob ad being shown, passed from the earn listener to the dismissal callback
     * for its toast.
     */
    private RewardItem rewardItem = null;

    /**
     * Hides the button and badge first, so a second tap cannot start another showing. With an
     * AdMob ad loaded it shows that ad; otherwise it calls showMaxRewardedVideo. The two methods
     * cannot bounce between each other: showMaxRewardedVideo comes back here only when
     * rewardedVideoAd is non-null, and this method goes there only when it is null. When neither
     * ad is ready, nothing is shown and the button stays hidden until the next load callback.
     */
    public void showRewardedVideo() {
        showRewardVideoButton.setVisibility(View.INVISIBLE);
        rewardVideoBadge.setVisibility(View.INVISIBLE);
        if (rewardedVideoAd != null) {
            SpecialsBridge.rewardedAdShow(
                    rewardedVideoAd,
                    GameMenuActivity.this,
                    new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem item) {
                            // Handle the reward.
                            Log.d(TAG, "The user earned the reward.");
                            // Credits the item's amount, or 5 points when the item is null, and
                            // keeps the item for the toast shown on dismissal.
                            if (item != null) {
                                addPlayerPoint(item.getAmount());
                            } else {
                                addPlayerPoint(5);
                            }
                            rewardItem = item;
                        }
                    }
            );
        } else {
            showMaxRewardedVideo();
        }
    }

    /**
     * Binds every view field and wires the click listeners to this activity, whose onClick
     * compares the clicked view with these fields. Later rendering and the ad callbacks rely on
     * these fields being set.
     */
    private void setViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        toolbar.setTitle("");

        topLL = (LinearLayout) findViewById(R.id.topLL);

        playButton = (LinearLayout) findViewById(R.id.playWithCompiterbutton);
        playButton.setOnClickListener(this);

        signinBtn = (SignInButton) findViewById(R.id.signinBtn);
        signinBtn.setOnClickListener(this);
        // The sign-in button is shown as a light icon without text.
        signinBtn.setSize(SignInButton.SIZE_ICON_ONLY);
        signinBtn.setColorScheme(SignInButton.COLOR_LIGHT);

        leaderBoardsButton = (LinearLayout) findViewById(R.id.leaderBoardsbutton);
        leaderBoardsButton.setOnClickListener(this);

        achivementsButton = (LinearLayout) findViewById(R.id.achivementsbutton);
        achivementsButton.setOnClickListener(this);

        settingsButton = (LinearLayout) findViewById(R.id.settingsbutton);
        settingsButton.setOnClickListener(this);

        statsLL = (LinearLayout) findViewById(R.id.statsLL);
        scoreTV = (TextView) findViewById(R.id.scoreTV);
        wonCountTV = (TextView) findViewById(R.id.wonCountTV);
        loseCountTV = (TextView) findViewById(R.id.lostCountTV);
        levelTV = (TextView) findViewById(R.id.levelTV);
        percentLL = (LinearLayout) findViewById(R.id.percentLL);
        percentTV = (TextView) findViewById(R.id.percentTV);
        profileNameTV = (TextView) findViewById(R.id.profileNameTV);
        profileImg = (ImageView) findViewById(R.id.profileImg);
        profileImg.setOnClickListener(this);
        wonTitleTV = (TextView) findViewById(R.id.wonTitleTV);
        loseTitleTV = (TextView) findViewById(R.id.loseTitleTV);
        scoreTitleTV = (TextView) findViewById(R.id.scoreTitleTV);
        rankingTV = (TextView) findViewById(R.id.rankingTV);
        rankingTitleTV = (TextView) findViewById(R.id.rankingTitleTV);
        percentRootLL = (LinearLayout) findViewById(R.id.percentRootLL);

        editNameImg = (ImageView) findViewById(R.id.editNameImg);
        editNameImg.setOnClickListener(this);

        // The reward button and its badge start hidden and become visible only from an ad load
        // callback.
        try {
            showRewardVideoButton = (ImageView) findViewById(R.id.showRewardVideoButton);
            showRewardVideoButton.setOnClickListener(this);
            showRewardVideoButton.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        rewardVideoBadge = (ImageView) findViewById(R.id.rewardVideoBadge);
        rewardVideoBadge.setVisibility(View.INVISIBLE);
    }

    /**
     * Re-renders the profile area from stored data. Signed in: the Play Games picture and name
     * from preferences, the rank from getProfileRank, and level and percent persisted. Signed out:
     * the local name, the chosen avatar, and the local rank from the server leaderboard. Both
     * branches copy win, lose and score from the application's Scores into the win, lose, score
     * and rank fields, which the play button passes to RoomsActivity. invalidateOptionsMenu runs
     * first, so onPrepareOptionsMenu re-applies the quests and invite visibility.
     */
    public void setProfileInfos() {
        invalidateOptionsMenu();
        statsLL.setVisibility(View.VISIBLE);
        if (ProfileInfoSharedPreferences.isLogin(this)) {
            editNameImg.setVisibility(View.GONE);
            signinBtn.setVisibility(View.GONE);
            // Avatar selection is offered only while signed out; the signed-out branch sets the
            // listener back.
            profileImg.setOnClickListener(null);
            try {
                String profileURL = ProfileInfoSharedPreferences.getProfileImageUrl(this);
                // An empty stored URL keeps whatever image the view already shows.
                if (profileURL != null && !profileURL.equals("")) {

                    Picasso.get()
                            .load(profileURL)
                            .transform(new RoundedTransform())
                            .into(profileImg);
                }
            } catch (Exception e) {
            }
            try {
                String profileName = ProfileInfoSharedPreferences.getProfileName(this);
                if (profileName != null && !profileName.equals("")) {
                    profileNameTV.setText(profileName);
                    profileNameTV.setVisibility(View.VISIBLE);
                } else {
                    profileNameTV.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Scores scores = BatakApplication.getInstance().getScores();
            long win = scores.win;
            wonCountTV.setText("" + win);
            this.win = win;

            long lose = scores.lose;
            loseCountTV.setText("" + lose);
            this.lose = lose;

            long s = scores.score;
            scoreTV.setText("" + s);
            score = s;

            long rnk = ProfileInfoSharedPreferences.getProfileRank(this);
            rankingTV.setText("" + rnk);
            rank = rnk;
            // calculateLevel sets ownPlayerLevel and percent. They are written to preferences,
            // read back and then displayed, so the text shows the values as stored.
            calculateLevel();
            ProfileInfoSharedPreferences.setProfileLevelPercent(this, percent);
            ProfileInfoSharedPreferences.setProfileLevel(this, ownPlayerLevel);
            ownPlayerLevel = ProfileInfoSharedPreferences.getProfileLevel(this);
            levelTV.setText(getLevelName(this, ownPlayerLevel));
            percent = ProfileInfoSharedPreferences.getProfileLevelPercent(this);
            setLevelToTextView();
        } else {
            // The two tooltips appear once: only after a sign-in rejection, and only while the
            // shown flag is unset. showAvatarToolTips sets that flag.
            if (ProfileInfoSharedPreferences.getRejectSignIn(this) &&
                    !ProfileInfoSharedPreferences.isAvatarTipsShown(this)) {
                showAvatarToolTips();
            }
            editNameImg.setVisibility(View.VISIBLE);
            signinBtn.setVisibility(View.VISIBLE);
            // An empty local name shows the same prompt that titles the name dialog.
            if (ProfileInfoSharedPreferences.getProfileLocalName(this).equals("")) {
                profileNameTV.setText("İsim Giriniz");
            } else {
                profileNameTV.setText(ProfileInfoSharedPreferences.getProfileLocalName(this));
            }
            profileNameTV.setTextSize(16);
            rankingTitleTV.setVisibility(View.VISIBLE);
            rankingTV.setVisibility(View.VISIBLE);
            profileImg.setVisibility(View.VISIBLE);
            profileImg.setOnClickListener(this);
            try {
                // The stored avatar index selects the resource from BaseActivity.avatarIds. Any
                // failure is ignored and the previous image stays.
                Picasso.get()
                        .load(BaseActivity.avatarIds[ProfileInfoSharedPreferences.getAvatarIndex(this)])
                        .transform(new RoundedTransform())
                        .into(profileImg);
            } catch (Exception e) {
            }

            Scores scores = BatakApplication.getInstance().getScores();
            long win = scores.win;
            wonCountTV.setText("" + win);
            this.win = win;

            long lose = scores.lose;
            loseCountTV.setText("" + lose);
            this.lose = lose;

            long s = scores.score;
            scoreTV.setText("" + s);
            score = s;

            long rnk = ProfileInfoSharedPreferences.getProfileLocalRank(this);
            rankingTV.setText("" + rnk);
            rank = rnk;
            // Unlike the signed-in branch, level and percent are not written to preferences here.
            calculateLevel();
            levelTV.setText(getLevelName(this, ownPlayerLevel));
            setLevelToTextView();
        }
    }

    /**
     * Passed to LeaderboardsDialog, so tapping a user there opens that user's UserProfileDialog.
     */
    LeaderboardsAdapter.OnUserInfoListener onUserInfoListener = new LeaderboardsAdapter.OnUserInfoListener() {

        @Override
        public void getUserInfo(User user) {
            try {
                UserProfileDialog.build(GameMenuActivity.this, user).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shows the cached server leaderboard together with the stored local rank. Without cached data
     * it shows an error toast, but only when Utils.checkConnection returns true.
     */
    protected void showLeaderboardsDialog() {
        try {
            if (ProfileInfoSharedPreferences.getLeaderboardsData(this) != null) {
                Log.d("Rank", "leaderboards show");
                LeaderboardsDialog.build(this, ProfileInfoSharedPreferences.getProfileLocalRank(this),
                        ProfileInfoSharedPreferences.getLeaderboardsData(this), onUserInfoListener).show();
            } else if (Utils.checkConnection(this, true)) {
                showToast(this, "Hata Oluştu", ALERT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the menu to the signed-in state once the Play Games client connects. It marks the
     * login in preferences, clears both sign-in flags, hides the name editor and sign-in button,
     * turns off avatar selection and starts the score, event and quest loads. The player's picture
     * URL and display name are then stored and shown, and the activity registers for quest
     * updates.
     */
    @Override
    public void onConnected(Bundle bundle) {

        Log.d(TAG, "onConnected(): Connection successful");

        BatakApplication.getmTracker().send(new HitBuilders.EventBuilder().setCategory("User")
                .setAction("Sign In Status").setLabel("Signin User").build());
        mSignInClicked = false;
        // With canAutoSignIn cleared here, a later connection failure opens the sign-in flow only
        // after an explicit request.
        canAutoSignIn = false;
        ProfileInfoSharedPreferences.setIsLogin(this, true);

        try {
            // The item is hidden and the menu invalidated; onPrepareOptionsMenu then shows it
            // again, because isLogin is now true. The try covers a connection that completes
            // before the menu exists.
            questsItem.setVisible(false);
            invalidateOptionsMenu();
        } catch (Exception e) {
        }
        editNameImg.setVisibility(View.GONE);
        signinBtn.setVisibility(View.GONE);

        rankingTitleTV.setVisibility(View.VISIBLE);
        rankingTV.setVisibility(View.VISIBLE);
        profileImg.setVisibility(View.VISIBLE);
        profileImg.setOnClickListener(null);

        // All three loads are asynchronous, and each checks the connection again in its callback,
        // because the client can disconnect in between.
        getScoreFromGamePlayServices();
        getEventsFromGamePlayServices();
        getQuestsFromGamePlayServices();

        // load player and display it on top of the menu activity
        try {
            String profileURL = Games.Players.getCurrentPlayer(mGoogleApiClient).getHiResImageUrl();
            if (profileURL != null && !profileURL.equals("")) {
                ProfileInfoSharedPreferences.setProfileImageUrl(this, profileURL);
                Picasso.get()
                        .load(profileURL)
                        .transform(new RoundedTransform())
                        .into(profileImg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The display name is stored only when non-empty, so an earlier stored name survives
            // an empty one.
            String profileName = Games.Players.getCurrentPlayer(mGoogleApiClient).getDisplayName();
            if (profileName != null && !profileName.equals("")) {
                ProfileInfoSharedPreferences.setProfileName(this, profileName);
                profileNameTV.setText(profileName);
                profileNameTV.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This registration routes completed quests to onQuestCompleted.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // Register for quest updates
            Games.Quests.registerQuestUpdateListener(mGoogleApiClient, GameMenuActivity.this);
        }
    }

    /**
     * Inflates the menu and keeps the quests and invite items for onPrepareOptionsMenu. The quests
     * item uses a custom action view, so a listener on that view handles its clicks rather than
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.batak_menu, menu);

        MenuItem batakOnlineDownloadItem = menu.findItem(R.id.action_batak_online_download);
        questsItem = menu.findItem(R.id.action_quests);
        appInviteItem = menu.findItem(R.id.action_invite);
        View questsActionView = MenuItemCompat.getActionView(questsItem);

        questsActionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                BatakApplication.getmTracker().send(new HitBuilders.EventBuilder().setCategory("Game")
                        .setAction("Menu").setLabel("Quests").build());
                try {
                    // When connected, this opens the Play Games quest screen. Otherwise it sets
                    // mSignInClicked and connects, so a failure leads into the sign-in flow.
                    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {

                        // These are the same quest ids that getQuestsFromGamePlayServices loads,
                        // so the badge count describes the quests this screen lists. Change both
                        // together.
                        int[] SELECTED_QUESTS = new int[] { 2, 101, 3 };

                        Intent questIntent = Games.Quests.getQuestsIntent(mGoogleApiClient, SELECTED_QUESTS);
                        startLoggedActivityForResult(
                                GameMenuActivity.this, questIntent, RC_QUESTS);
                    } else {
                        mSignInClicked = true;
                        mGoogleApiClient.connect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        questsCountTV = (TextView) questsActionView.findViewById(R.id.questsCountTV);
        // The count stays hidden until getQuestsFromGamePlayServices finds an unfinished quest.
        questsCountTV.setVisibility(View.INVISIBLE);

        // A stored flag sets the download item's visibility, checked only when the menu is
        // created.
        if (ProfileInfoSharedPreferences.getShowDownloadButton(this) == Constants.SHOW_DOWNLOAD_BUTTON) {
            batakOnlineDownloadItem.setVisible(true);
        } else {
            batakOnlineDownloadItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_invite:
                BatakApplication.getmTracker().send(new HitBuilders.EventBuilder().setCategory("Game")
                        .setAction("Menu").setLabel("App Invite Open").build());
                // Creates a new CallbackManager and dialog for each tap. Each outcome below sets
                // callbackManager to null, so onActivityResult stops forwarding to it.
                callbackManager = CallbackManager.Factory.create();
                gameRequestDialog = new GameRequestDialog(this);

                // This callback is for handling the result of sending a request.
                gameRequestDialog.registerCallback(
                        callbackManager,
                        new FacebookCallback<GameRequestDialog.Result>() {
                            @Override
                            public void onSuccess(GameRequestDialog.Result result) {
                                try {
                                    BatakApplication.getmTracker().send(
                                            new HitBuilders.EventBuilder().setCategory("Game").setAction("App Invite")
                                                    .setLabel("App Invite Success").build());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Log.d("Invitation", "Invitation Sent Successfully");
                                showToast(GameMenuActivity.this, "Davet İsteğiniz başarıyla gönderilmiştir.",
                                        CONFIRM);
                                callbackManager = null;
                            }

                            @Override
                            public void onCancel() {
                                callbackManager = null;
                            }

                            @Override
                            public void onError(FacebookException error) {
                                callbackManager = null;
                                showToast(GameMenuActivity.this, "Davet gönderilirken sorun oluştu", ALERT);
                                Log.d("Invitation", "Error Occured");
                            }

                        });

                GameRequestContent content = new GameRequestContent.Builder()
                        .setMessage("Hadi gel beraber Batak Online Oynayalım!")
                        .setTitle("Batak Online")
                        .build();

                // When the dialog cannot be shown, nothing happens and callbackManager stays set
                // until a later result.
                if (GameRequestDialog.canShow()) {
                    gameRequestDialog.show(content);
                }
                return true;

            case R.id.action_batak_online_download:
                BatakApplication.getmTracker().send(new HitBuilders.EventBuilder().setCategory("Settings")
                        .setAction("Applications").setLabel("Batak Online download").build());
                // Opens the store listing with ACTION_VIEW. The catch covers a device with no
                // activity to handle it.
                try {
                    startLoggedActivity(this,
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.example.cardsonline")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            case R.id.action_info:
                BatakApplication.getmTracker().send(new HitBuilders.EventBuilder().setCategory("Game")
                        .setAction("Menu").setLabel("Info").build());
                Intent intent = new Intent(GameMenuActivity.this, InfoActivity.class);
                intent.putExtra("type", 0);
                startLoggedActivity(this, intent);
                return true;

            case R.id.action_feedback:
                BatakApplication.getmTracker().send(new HitBuilders.EventBuilder().setCategory("Game")
                        .setAction("Menu").setLabel("Feedback").build());
                startLoggedActivity(this,
                        new Intent(this, FeedbackActivity.class));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Quests show only for a logged-in player. Invite shows only when GameRequestDialog.canShow()
     * is true and the device runs an SDK above ICE_CREAM_SANDWICH.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            if (ProfileInfoSharedPreferences.isLogin(this)) {
                questsItem.setVisible(true);
            } else {
                questsItem.setVisible(false);
            }
            if (GameRequestDialog.canShow()) {
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    appInviteItem.setVisible(true);
                } else {
                    appInviteItem.setVisible(false);
                }
            } else {
                appInviteItem.setVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Clears the explicit sign-in flag and reconnects at once.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        mSignInClicked = false;
        Log.d(TAG, "onConnectionSuspended():  Trying to reconnect.");
        mGoogleApiClient.connect();
    }

    /**
     * Every connection failure first records a not-signed-in analytics event and calls logout,
     * which clears stored user data and renders the signed-out profile. If a resolution flow is
     * already running, it returns. Otherwise the sign-in flow opens only when canAutoSignIn or
     * mSignInClicked is set, and both are cleared first. Example: a first launch with no stored
     * rejection tries once; if the user declines, onActivityResult stores the rejection and later
     * launches wait for a tap.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        BatakApplication.getmTracker().send(new HitBuilders.EventBuilder().setCategory("User")
                .setAction("Sign In Status").setLabel("Not Signin User").build());
        logout();
        Log.d(TAG, "onConnectionFailed(): attempting to resolve");
        if (mResolvingConnectionFailure) {
            Log.d(TAG, "onConnectionFailed(): ignoring connection failure, already resolving.");
            return;
        }
        if (canAutoSignIn || mSignInClicked) {
            canAutoSignIn = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient,
                    result, RC_SIGN_IN, getString(R.string.signin_other_error));
        }
    }

    /**
     * Loads the selected quests, claims each one that is completed but not yet claimed, and counts
     * completed plus claimed quests as finished. Each claim schedules a quest and score reload
     * after 3000 ms, so the reward reaches the score. The badge then shows the total quest count
     * when any quest is unfinished. Example: with three quests, one claimed and one awaiting its
     * claim, finished is 2 and 3 - 2 = 1 > 0, so the badge reads 3, not 1.
     */
    private void getQuestsFromGamePlayServices() {
        try {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                int[] SELECTED_QUESTS = new int[] { 2, 101, 3 };
                Games.Quests.load(mGoogleApiClient, SELECTED_QUESTS, 1, true).setResultCallback(new ResultCallback<Quests.LoadQuestsResult>() {
                    @Override
                    public void onResult(@NonNull Quests.LoadQuestsResult result) {
                        QuestBuffer questBuffer = null;
                        try {
                            // A non-zero status code, or a client that disconnected meanwhile,
                            // stops here without touching the badge.
                            if (result == null || result.getStatus().getStatusCode() != 0 ||
                                    mGoogleApiClient == null || !mGoogleApiClient.isConnected())
                                return;
                            int finishedQuestCount = 0;
                            questBuffer = result.getQuests();
                            for (Quest quest : questBuffer) {
                                if (quest == null) {
                                    continue;
                                }
                                // milestone state 3: completed but not claimed, 4: claimed
                                if (quest.getCurrentMilestone().getState() == 3) {
                                    if (quest != null) {
                                        claimTheQuests(quest);
                                        // Each claimable quest posts its own delayed reload, so
                                        // two such quests cause two reloads of quests and score.
                                        new Handler().postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                getQuestsFromGamePlayServices();
                                                getScoreFromGamePlayServices();
                                            }
                                        }, 3000);
                                    }
                                    finishedQuestCount += 1;
                                } else if (quest.getCurrentMilestone().getState() == 4) {
                                    finishedQuestCount += 1;
                                }
                            }

                            if (questBuffer != null) {
                                if (questBuffer.getCount() - finishedQuestCount > 0) {
                                    questsCountTV.setText("" + questBuffer.getCount());
                                    questsCountTV.setVisibility(View.VISIBLE);
                                } else {
                                    questsCountTV.setVisibility(View.INVISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Released after the loop and the count are done with it, also when
                            // they fail.
                            if (questBuffer != null)
                                questBuffer.release();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reconciles the score with the Play Games leaderboard. The callback starts from the stored
     * score and rank and replaces them with the leaderboard's raw score and rank when the client
     * is connected and the player has an entry. It then writes rank and score to preferences,
     * Scores and the views, recalculates the level and stores level and percent. A player without
     * a leaderboard entry keeps the local values.
     */
    private void getScoreFromGamePlayServices() {
        try {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                // time span 2 (all time), collection 0 (public)
                Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mGoogleApiClient,
                        getResources().getString(R.string.score_leaderboard),
                        2,
                        0).setResultCallback(
                        new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                            @Override
                            public void onResult(
                                    @NonNull Leaderboards.LoadPlayerScoreResult loadPlayerScoreResult) {
                                Scores scores = BatakApplication.getInstance().getScores();
                                score = scores.score;
                                rank = ProfileInfoSharedPreferences.getProfileRank(GameMenuActivity.this);
                                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                                    try {
                                        LeaderboardScore leaderboardScore = loadPlayerScoreResult.getScore();
                                        if (leaderboardScore != null) {
                                            score = leaderboardScore.getRawScore();
                                            rank = leaderboardScore.getRank();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                rankingTV.setText("" + rank);
                                ProfileInfoSharedPreferences.setProfileRank(GameMenuActivity.this, rank);
                                // The Scores object is read, changed and set back through the
                                // application, so other readers of Scores see the leaderboard
                                // score.
                                scores.score = score;
                                BatakApplication.getInstance().setScores(scores);
                                scoreTV.setText("" + score);
                                // calculateLevel also updates the level and percent texts through
                                // setLevelPercent.
                                calculateLevel();
                                ProfileInfoSharedPreferences.setProfileLevelPercent(GameMenuActivity.this, percent);
                                ProfileInfoSharedPreferences.setProfileLevel(GameMenuActivity.this, ownPlayerLevel);
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads wins and losses from the loaded Play Games events. Wins come from event index 0 and
     * losses from index 1, each in its own try, so a missing second event keeps the stored loss
     * count while still taking the wins. The values then replace win, lose and totalPlayedCount in
     * Scores and the views, and feed setPlayerWinCount and revealBonusAchivements.
     */
    private void getEventsFromGamePlayServices() {
        try {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                Games.Events.load(mGoogleApiClient, true)
                        .setResultCallback(new ResultCallback<Events.LoadEventsResult>() {
                            @Override
                            public void onResult(
                                    @NonNull Events.LoadEventsResult loadEventsResult) {
                                long won = 0;
                                long lost = 0;
                                Scores scores = BatakApplication.getInstance().getScores();
                                won = scores.win;
                                lost = scores.lose;
                                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                                    try {
                                        // These positional reads depend on the order in which the
                                        // events buffer returns the events.
                                        won = loadEventsResult.getEvents().get(0).getValue();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        lost = loadEventsResult.getEvents().get(1).getValue();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                scores.win = won;
                                scores.lose = lost;
                                // Example: 12 wins and 8 losses give a totalPlayedCount of 20.
                                scores.totalPlayedCount = won + lost;
                                BatakApplication.getInstance().setScores(scores);
                                wonCountTV.setText("" + won);
                                win = won;
                                setPlayerWinCount(won);
                                loseCountTV.setText("" + lost);
                                lose = lost;
                                revealBonusAchivements();
                                // The result is released only after both positional reads are done
                                // with it.
                                if (loadEventsResult != null) {
                                    loadEventsResult.release();
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Claims the quest that Play Games reports as completed. 3000 ms later it reloads quests and
     * score, so the badge and the score reflect the claim.
     */
    @Override
    public void onQuestCompleted(Quest quest) {
        claimTheQuests(quest);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                getQuestsFromGamePlayServices();
                getScoreFromGamePlayServices();
            }
        }, 3000);
    }

    /**
     * Forwards every result to the Facebook callbackManager while an invite is pending, then
     * dispatches on the request code. RC_SIGN_IN ends the resolution flow and either reconnects or
     * stores the rejection. SETTINGS logs out when the returned intent carries signOut. BATAK_GAME
     * re-renders after a game. The three Play Games screens log out on result code 10001.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        try {
            // super runs inside a try, so a failure there does not stop the handling below.
            super.onActivityResult(requestCode, resultCode, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, intent);
        }
        if (requestCode == RC_SIGN_IN) {
            mResolvingConnectionFailure = false;
            if (resultCode == Activity.RESULT_OK) {
                BatakApplication.getmTracker().send(new HitBuilders.EventBuilder().setCategory("Game")
                        .setAction("User").setLabel("Signin").build());
                mGoogleApiClient.connect();
            } else {
                BatakApplication
                        .getmTracker()
                        .send(new HitBuilders.EventBuilder().setCategory("Game")
                                .setAction("User").setLabel("Reject Signin")
                                .build());
                // The stored rejection makes onCreate start later sessions with canAutoSignIn
                // false.
                ProfileInfoSharedPreferences.setRejectSignIn(this, true);
            }
        } else if (requestCode == SETTINGS) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                boolean signOut = intent.getBooleanExtra("signOut", false);
                if (signOut) {
                    logout();
                }
            }
        } else if (requestCode == BATAK_GAME) {
            // Signed in: renders the locally updated Scores at once, then reloads score and events
            // from Play Games 3000 ms later. Signed out: calls initializeFireBaseStore before
            // rendering.
            if (ProfileInfoSharedPreferences.isLogin(this)) {
                setProfileInfos();
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        getScoreFromGamePlayServices();
                        getEventsFromGamePlayServices();
                    }
                }, 3000);
            } else {
                initializeFireBaseStore();
                setProfileInfos();
            }
        } else if (requestCode == RC_QUESTS) {
            if (resultCode == 10001) {
                logout();
            }
        } else if (requestCode == RC_ACHIVEMENT) {
            if (resultCode == 10001) {
                logout();
            }
        } else if (requestCode == RC_LEADERBOARD) {
            if (resultCode == 10001) {
                logout();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == signinBtn) {
            // An explicit sign-in, attempted only when Utils.checkConnection returns true.
            // mSignInClicked makes the next failure open the sign-in flow.
            if (Utils.checkConnection(this, true)) {
                mSignInClicked = true;
                mGoogleApiClient.connect();
            }
        } else if (v == settingsButton) {
            BatakApplication.getmTracker().send(new HitBuilders.EventBuilder().setCategory("Game")
                    .setAction("Menu").setLabel("Settings").build());
            startLoggedActivityForResult(this,
                    new Intent(this, SettingsActivity.class), SETTINGS);
        } else if (v == editNameImg) {
            showEditTextPopup();
        } else if (v == leaderBoardsButton) {
            // Connected players get the Play Games leaderboards; all others get the server
            // leaderboard.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                BatakApplication.getmTracker().send(new HitBuilders.EventBuilder().setCategory("Game")
                        .setAction("Menu").setLabel("Leaderboards").build());
                try {
                    Intent leaderboardsIntent = Games.Leaderboards
                            .getAllLeaderboardsIntent(mGoogleApiClient);
                    startLoggedActivityForResult(this,
                            leaderboardsIntent, RC_LEADERBOARD);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                BatakApplication.getmTracker().send(new HitBuilders.EventBuilder().setCategory("Game")
                        .setAction("Menu").setLabel("Offline Leaderboards").build());
                // The server call needs the user id; without it, only an error toast is shown.
                if (BatakApplication.getInstance().uid == null) {
                    showToast(GameMenuActivity.this, "Hata", ALERT);
                    return;
                }
                long currentTime = System.currentTimeMillis();
                // The list is fetched again when the stored next-update time has passed or the
                // cache is missing or empty; otherwise the cache is shown. The next-update time is
                // set to now plus ONE_HOUR before the call, so after a failed fetch, a non-empty
                // cache is still served until that time. Example: after a fetch at time T, taps
                // before T + ONE_HOUR read the cache.
                if (ProfileInfoSharedPreferences.getRankUpdateHour(this) < currentTime ||
                        ProfileInfoSharedPreferences.getLeaderboardsData(this) == null ||
                        ProfileInfoSharedPreferences.getLeaderboardsData(this).size() == 0) {
                    ProfileInfoSharedPreferences.setRankUpdateHour(GameMenuActivity.this, (currentTime + ONE_HOUR));
                    RankService service = retrofit.create(RankService.class);
                    Call<GetUsersRankListResponse> rankListCall = service.getUsersRankList(BatakApplication.getInstance().uid);
                    // Cancelling this cancellable progress dialog also cancels the request.
                    showProgress("Sıralamalar Yükleniyor...", new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            dismissProgress();
                            rankListCall.cancel();
                        }
                    });
                    rankListCall.enqueue(new Callback<GetUsersRankListResponse>() {

                        @Override
                        public void onResponse(Call<GetUsersRankListResponse> call,
                                               Response<GetUsersRankListResponse> callResponse) {

                            try {
                                dismissProgress();
                                // Every outcome below ends in showLeaderboardsDialog, which falls
                                // back to the cached list or an error toast.
                                if (callResponse == null || callResponse.body() == null) {
                                    showLeaderboardsDialog();
                                    return;
                                }
                                GetUsersRankListResponse response = callResponse.body();
                                int userRank = response.index;
                                // Only a positive index is taken as the rank; 0 or less keeps the
                                // stored local rank. setProfileInfos then shows the new rank.
                                if (userRank > 0) {
                                    Log.d("Rank", "rank calculated");
                                    rank = userRank;
                                    ProfileInfoSharedPreferences.setProfileLocalRank(GameMenuActivity.this, rank);
                                    setProfileInfos();
                                }

                                ArrayList<User> userList = response.userList;
                                // A non-empty list replaces the cache; otherwise the previous
                                // cache, if any, is shown.
                                if (userList != null && userList.size() > 0) {
                                    ProfileInfoSharedPreferences.setLeaderboardsData(GameMenuActivity.this, userList);
                                    showLeaderboardsDialog();
                                } else {
                                    showLeaderboardsDialog();
                                }
                            } catch (Exception e) {
                                showLeaderboardsDialog();
                            }
                        }

                        @Override
                        public void onFailure(Call<GetUsersRankListResponse> call, Throwable t) {
                            Log.d("Rank", "leaderboards failed");
                            if (t != null && t.getMessage() != null) {
                                Log.d("Rank", t.getMessage());
                            }
                            dismissProgress();
                            showLeaderboardsDialog();
                        }
                    });
                } else {
                    showLeaderboardsDialog();
                }
            }
        } else if (v == achivementsButton) {
            BatakApplication.getmTracker().send(new HitBuilders.EventBuilder().setCategory("Game")
                    .setAction("Menu").setLabel("Achivements").build());
            // Without a connection, the tap becomes an explicit sign-in attempt.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                try {
                    Intent achievementsIntent = Games.Achievements
                            .getAchievementsIntent(mGoogleApiClient);
                    startLoggedActivityForResult(this,
                            achievementsIntent, RC_ACHIVEMENT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mSignInClicked = true;
                mGoogleApiClient.connect();
            }
        } else if (v == playButton) {
            try {
                // Starts a game. After a connection check it shows a cancellable progress dialog
                // and posts the app version to the init service. An enabled information flag shows
                // a maintenance popup and no game, and a forced update shows an update popup.
                // Otherwise RoomsActivity opens with level, rank and score, expecting a BATAK_GAME
                // result. A null body or a failed request also opens RoomsActivity, so play does
                // not depend on this service. Cancelling the dialog only dismisses it; the request
                // keeps running and its callback still acts.
                if (Utils.checkConnection(this, true)) {
                    showProgress("Yükleniyor...", new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            dismissProgress();
                        }
                    });
                    InitService service = authRetrofit.create(InitService.class);
                    InitRequest request = new InitRequest();
                    request.version = BatakApplication.getInstance().getAppVersion();
                    service.init(request).enqueue(new Callback<InitResponse>() {
                        @Override
                        public void onResponse(Call<InitResponse> call, Response<InitResponse> response) {
                            dismissProgress();
                            InitResponse initResponse = response.body();
                            if (initResponse != null) {
                                if (initResponse.isInformationEnable) {
                                    showInfoPopup(GameMenuActivity.this, "Uyarı", "Geliştirmelerden dolayı 15 dakika hizmet veremiyoruz, anlayışınız için teşekkürler.");
                                } else if (!initResponse.isForceUpdate) {
                                    Intent roomsIntent = new Intent(GameMenuActivity.this, RoomsActivity.class);
                                    roomsIntent.putExtra("level", ownPlayerLevel);
                                    roomsIntent.putExtra("rank", rank);
                                    roomsIntent.putExtra("score", score);
                                    startLoggedActivityForResult(
                                            GameMenuActivity.this, roomsIntent, BATAK_GAME);
                                } else {
                                    showUpdatePopup(GameMenuActivity.this, "Güncelleme", "Oyunu oynamak için güncelleyiniz!");
                                }
                            } else {
                                Intent roomsIntent = new Intent(GameMenuActivity.this, RoomsActivity.class);
                                roomsIntent.putExtra("level", ownPlayerLevel);
                                roomsIntent.putExtra("rank", rank);
                                roomsIntent.putExtra("score", score);
                                startLoggedActivityForResult(
                                        GameMenuActivity.this, roomsIntent, BATAK_GAME);
                            }
                        }

                        @Override
                        public void onFailure(Call<InitResponse> call, Throwable t) {
                            dismissProgress();
                            Intent roomsIntent = new Intent(GameMenuActivity.this, RoomsActivity.class);
                            roomsIntent.putExtra("level", ownPlayerLevel);
                            roomsIntent.putExtra("rank", rank);
                            roomsIntent.putExtra("score", score);
                            startLoggedActivityForResult(
                                    GameMenuActivity.this, roomsIntent, BATAK_GAME);
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == profileImg) {
            try {
                // This listener is set only while signed out. After a selection, the stored avatar
                // index is written under the user's avatarIndex node in usersDB and the profile is
                // re-rendered.
                AvatarSelectDialog.build(GameMenuActivity.this, new AvatarSelectDialog.OnSelectListener() {
                    @Override
                    public void onSelected() {
                        usersDB.child(BatakApplication.getInstance().uid).child("avatarIndex")
                                .setValue(ProfileInfoSharedPreferences.getAvatarIndex(GameMenuActivity.this));
                        setProfileInfos();
                    }
                }).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == showRewardVideoButton) {
            // The stored ad show type picks which network is tried first; each show method falls
            // back to the other.
            if (ProfileInfoSharedPreferences.getAdShowType(this) == Constants.FULL_MAX_AD_SHOW_TYPE) {
                showMaxRewardedVideo();
            } else {
                showRewardedVideo();
            }
        }
    }

    /**
     * Maps the score to ownPlayerLevel and progress. A negative score gives level 1 at 0 percent.
     * Up to 1000069, the first levelPoints row whose inclusive [min, max] range holds the score
     * gives level index + 1 and progress (score - min) / (max - min). If row 2 were [1000, 3000],
     * a score of 1500 would give level 3 and 25 percent. Above that bound the result is level 12
     * at 100 percent. When no row matches, the level stays 0 and percent keeps its previous value.
     */
    private void calculateLevel() {
        ownPlayerLevel = 0;
        if (score < 0) {
            ownPlayerLevel = 1;
            levelTV.setText(getLevelName(this, ownPlayerLevel));
            setLevelPercent(0, 1);
        } else if (score <= 1000069) {
            for (int i = 0; i < ScoreConstants.levelPoints.length; i++) {
                int minPoint = ScoreConstants.levelPoints[i][0];
                int maxPoint = ScoreConstants.levelPoints[i][1];
                if (minPoint <= score && maxPoint >= score) {
                    ownPlayerLevel = (i + 1);
                    levelTV.setText(getLevelName(this, ownPlayerLevel));
                    setLevelPercent(score - minPoint, maxPoint - minPoint);
                    break;
                }
            }
        } else {
            ownPlayerLevel = 12;
            levelTV.setText(getLevelName(this, ownPlayerLevel));
            // setLevelPercent(1, 1) gives 100 percent and the full 80 dp bar.
            setLevelPercent(1, 1);
        }
    }

    /**
     * Sets percent to pointsInLevel/levelRange * 100 and sizes the bar to 80dp * fraction by 6dp.
     * Example: pointsInLevel 500 and levelRange 2000 give 25%. At density 2.0 the width is
     * (int)(80 * 0.25) = 20, then 40px, and the height is 12px. The width is truncated to whole dp
     * before scaling.
     */
    private void setLevelPercent(long pointsInLevel, long levelRange) {
        // A levelRange of 0 happens only when a row has min equal to max. Then 0 / 0 gives NaN,
        // the int cast yields width 0, and the text shows NaN.
        float fraction = (float) pointsInLevel / levelRange;
        percent = (fraction * 100);
        int width = (int) (80 * fraction);
        width = (int) (width * BatakApplication.metrics.density);
        int height = (int) (6 * BatakApplication.metrics.density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        percentLL.setLayoutParams(params);
        setLevelToTextView();
    }

    /**
     * The decimals grow with the level: levels below 5 show none, 5 to 7 show one, and 8 and above
     * show two. Example: percent 37.456 at level 9 renders as %37.46. String.format uses the
     * default locale, so the decimal separator follows the device locale.
     */
    private void setLevelToTextView() {
        String format;
        if (ownPlayerLevel < 5) {
            format = "%.0f";
        } else if (ownPlayerLevel < 8) {
            format = "%.1f";
        } else {
            format = "%.2f";
        }
        percentTV.setText("%" + String.format(format, percent));
    }

    /**
     * Signs out of Play Games. When connected it clears the default account and signs out, then
     * disconnects if the client is still connected. Stored user data is then cleared. When isLogin
     * reports false, initializeFireBaseStore runs before the signed-out menu is rendered.
     */
    private void logout() {
        try {
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.clearDefaultAccountAndReconnect();
                Games.signOut(mGoogleApiClient);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ProfileInfoSharedPreferences.clearAllUserData(this);
        if (!ProfileInfoSharedPreferences.isLogin(this)) {
            initializeFireBaseStore();
        }
        setProfileInfos();
    }

    /**
     * Asks for a local display name of at most 11 characters on one line. OK stores the name and
     * shows it. When a user id exists, it also reads the user's usersDB node once and, on that
     * answer, writes the name field; the snapshot itself is not read. An empty entry is stored as
     * it is and shows as the placeholder on the next render. Cancel just closes the dialog.
     */
    private void showEditTextPopup() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            final AppCompatEditText appCompatEditText = new AppCompatEditText(this);
            appCompatEditText.setSingleLine(true);
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(11);
            appCompatEditText.setFilters(filterArray);
            alertDialogBuilder.setTitle("İsim Giriniz");
            alertDialogBuilder.setView(appCompatEditText);
            alertDialogBuilder.setCancelable(true)
                    .setPositiveButton("Tamam",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int id) {
                                    ProfileInfoSharedPreferences.setProfileLocalName(GameMenuActivity.this, appCompatEditText.getText().toString());
                                    profileNameTV.setText(ProfileInfoSharedPreferences.getProfileLocalName(GameMenuActivity.this));
                                    dialog.cancel();
                                    if (BatakApplication.getInstance().uid == null)
                                        return;
                                    try {
                                        usersDB.child(BatakApplication.getInstance().uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                try {
                                                    usersDB.child(BatakApplication.getInstance().uid).child("name")
                                                            .setValue(ProfileInfoSharedPreferences.getProfileLocalName(GameMenuActivity.this));
                                                } catch (Exception e) {
                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

            alertDialogBuilder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the tips as shown before displaying them, so they are not repeated even if one fails.
     * After 1000 ms a tip points at the name edit icon, and 5000 ms after that another points at
     * the profile picture. Each anchor is the view's horizontal centre, 20 px below its bottom
     * edge.
     */
    private void showAvatarToolTips() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ProfileInfoSharedPreferences.setIsAvatarTipsShown(GameMenuActivity.this, true);
                Point position = new Point();
                position.x = ((int) editNameImg.getX()) + (editNameImg.getWidth() / 2);
                position.y = ((int) editNameImg.getY()) + (editNameImg.getHeight()) + 20;
                addToolTip(position, TooltipManager.Gravity.BOTTOM,
                        getString(R.string.tutorialMessage6), 3000);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Point position = new Point();
                        position.x = ((int) profileImg.getX()) + (profileImg.getWidth() / 2);
                        position.y = ((int) profileImg.getY()) + (profileImg.getHeight()) + 20;
                        addToolTip(position, TooltipManager.Gravity.BOTTOM,
                                getString(R.string.tutorialMessage5), 3000);

                    }
                }, 5000);

            }
        }, 1000);
    }

    /**
     * Creates the tooltip with id 1, then restyles its text by fetching the tooltip with that same
     * id, so both ids must match. Any failure, including a missing text view, is ignored.
     */
    private void addToolTip(Point anchor, TooltipManager.Gravity gravity, String message, int activateDelay) {

        try {
            TooltipManager.getInstance().create(this, 1)
                    .anchor(anchor, gravity)
                    .closePolicy(TooltipManager.ClosePolicy.TouchOutside, 4000L)
                    .activateDelay(activateDelay)
                    .text(message)
                    .maxWidth((int) (250 * BatakApplication.metrics.density))
                    .toggleArrow(true)
                    .withStyleId(R.style.ToolTipLayoutCustomStyle)
                    .show();
            TextView textView = ((TextView) TooltipManager.getInstance().get(1).findViewById(android.R.id.text1));
            textView.setTextColor(getResources().getColor(android.R.color.white));
            textView.setTextSize(17);
            // The font comes from the Typefaces cache.
            textView.setTypeface(Typefaces.get(this, "fonts/Roboto-Medium.ttf"));
        } catch (Exception e) {
        }
    }

    /**
     * Caches loaded fonts by asset path for the whole process, with access synchronized on the
     * cache. A failed load returns null without caching, so the next call tries again.
     */
    public static class Typefaces {
        private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

        public static Typeface get(Context context, String name) {
            synchronized (cache) {
                if (!cache.containsKey(name)) {
                    try {
                        Typeface t = Typeface.createFromAsset(context.getAssets(), name);
                        cache.put(name, t);
                    } catch (Exception e) {
                        return null;
                    }
                }
                return cache.get(name);
            }
        }
    }

    /**
     * Makes the shared dialog non-cancelable, with no cancel listener, each time it is shown.
     */
    private void showProgress(String text) {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this, 0);
                progressDialog.setMessage("");
                progressDialog.setIndeterminate(true);
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(null);
            progressDialog.setTitle(text);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both showProgress variants share one dialog. Each call sets its cancelability and cancel
     * listener, so a cancel reaches the listener of the call that showed it.
     */
    private void showProgress(String text, DialogInterface.OnCancelListener cancelListener) {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this, 0);
                progressDialog.setMessage("");
                progressDialog.setIndeterminate(true);
            }
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(cancelListener);
            progressDialog.setTitle(text);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no dialog was ever created. Failures while dismissing are printed and
     * ignored.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Logs the call and skips a null intent
    public static void startLoggedActivityForResult(GameMenuActivity activity,
            Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/obrilio/batak/GameMenuActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        // The request code comes back through onActivityResult, which dispatches on it.
        activity.startActivityForResult(intent, requestCode);
    }

    // Logs the call and skips a null intent
    public static void startLoggedActivity(GameMenuActivity activity,
            Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/obrilio/batak/GameMenuActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
