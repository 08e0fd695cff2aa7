/*
 * Gives the game's screens a shared abstract activity base. In onCreate it sets up sound effects,
 * the Play Games client, a Firebase reference to the Users node and two Retrofit clients. Player
 * progress lives in the Scores object held by BatakApplication. addPlayerPoint and
 * incrementPlayerEvent change it, then report to Play Games when that client is connected, or
 * otherwise reconcile it with the user's Firebase node. initializeFireBaseStore pulls remote
 * counts and profile fields back into it. Achievement helpers load the achievement list, act on
 * one entry chosen by id and award points through addPlayerPoint, while static helpers build
 * dialogs, Crouton toasts and level names.
 */
package com.obrilio.batak.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.quest.Quest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.GameMenuActivity;
import com.obrilio.batak.R;
import com.obrilio.batak.SocketSingleton;
import com.obrilio.batak.model.BaseModel;
import com.obrilio.batak.model.MilestoneModel;
import com.obrilio.batak.model.Scores;
import com.obrilio.batak.model.User;
import com.obrilio.batak.retrofit.responses.GetUsersRankListResponse;
import com.obrilio.batak.retrofit.services.RankService;
import com.obrilio.batak.utils.ByteUtils;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;
import com.obrilio.batak.utils.ScreenUtils;
import com.obrilio.batak.utils.Utils;
import com.safedk.android.utils.Logger;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Abstract base that game screens extend; it registers itself as the connection and failure
 * listener of the Play Games client it builds, so the GoogleApiClient callback methods are
 * answered by this class or its subclasses.
 */
public abstract class BaseActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built in onCreate. Every Play Games call below first checks that this is non-null and
     * connected; score and event helpers fall back to Firebase writes when it is not connected.
     */
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Created by initializeSoundPool at the end of onCreate and released in onDestroy, so the play
     * methods rely on onCreate having run.
     */
    protected SoundPool soundPool;
    /**
     * Playback gain for both channels, taken once from the music stream's current level divided by
     * its maximum; it is not refreshed if the user changes the volume later.
     */
    protected float volume;//0...1.0;
    /**
     * Sample ids returned by SoundPool.load in initializeSoundPool; the play methods pass them
     * back to soundPool.play.
     */
    protected int shufflingId, dealId, yourTurnId;
    /**
     * Stays 0 unless a subclass sets it; getOwnPlayerLevel only reads it.
     */
    protected int ownPlayerLevel = 0;
    /**
     * Of these, only rank is written in this class, from the rank service's index. The Firebase
     * listener in initializeFireBaseStore declares local win, lose and score variables that shadow
     * these fields, so that listener updates the shared Scores object rather than these fields.
     */
    protected long win, lose, score, rank;
    protected int finishPercent;
    /**
     * Set true when showAlert or showAlert2 starts building a dialog, and false only when its OK
     * button is pressed, since those dialogs cannot be cancelled any other way.
     */
    protected boolean isAlertShowing = false;
    /**
     * Holds the most recent dialog from showAlert or showAlert2; each call replaces the reference.
     */
    protected AlertDialog alertDialog;
    private boolean isReleased = false;
    private boolean isPlaying = false;

    /**
     * Durations in milliseconds: 60 * 1000 = 60000 for a minute, 60 * 60000 = 3600000 for an hour,
     * and 8 * 3600000 = 28800000 for eight hours. ONE_HOUR sets the interval between rank
     * refreshes.
     */
    public static final long ONE_HOUR = 3600000, MINUTE = 60000, EIGHT_HOURS = 28800000;
    /**
     * Avatar drawables addressed by position, so with eleven entries the valid indexes run from 0
     * to 10.
     */
    public static final int[] avatarIds = new int[]{

            R.drawable.young_man,
            R.drawable.blonde_girl,
            R.drawable.brunette_girl,
            R.drawable.old_man,
            R.drawable.middle_aged_man,
            R.drawable.blonde_man,
            R.drawable.old_man2,
            R.drawable.latin_man,
            R.drawable.latin_woman,
            R.drawable.slant_eyed_man,
            R.drawable.slant_eyed_woman
    };
    /**
     * Toast types for showToast. INFO and ALERT select their matching Crouton style, and CONFIRM
     * or any other value selects the confirm style.
     */
    public static final int CONFIRM = 0;
    public static final int ALERT = 1;
    public static final int INFO = 2;
    protected InterstitialAd interstitialAdmobAd;
    protected RewardedAd rewardedVideoAd;
    protected InterstitialAd interstitialAdmobExitAd;
    /**
     * Points at the Users child of the default Firebase database, with one node per user id. It
     * stays null if getting the database instance throws in onCreate; later uses sit inside try
     * blocks that catch the resulting exception.
     */
    protected DatabaseReference usersDB;
    /**
     * retrofit talks to the rank service without extra headers; authRetrofit uses an OkHttp client
     * whose interceptor adds JSON and identification headers to each request.
     */
    protected Retrofit retrofit, authRetrofit;
    /**
     * True only between onResume and onPause, so subclasses can test whether the screen is in the
     * foreground.
     */
    protected boolean isResume = false;
    boolean enter = false;

    @Override
    protected void onPause() {
        // Cleared after the superclass call so the flag turns false as soon as the pause is
        // handled.
        super.onPause();
        isResume = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tablets are locked to landscape before any other setup; other devices keep the
        // orientation declared for the activity.
        super.onCreate(savedInstanceState);
        if (ScreenUtils.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Create the Google Api Client with access to the Play Games services
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
        // A failure here only logs. The Retrofit clients and the sound pool below are still built,
        // but the Firebase features then fail inside their own try blocks.
        try {
            FirebaseDatabase db = FirebaseDatabase.getInstance();
            usersDB = db.getReference().child("Users");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Base URL passes through Utils.server; Gson converts responses such as
        // GetUsersRankListResponse.
        retrofit = new Retrofit.Builder()
                .baseUrl(Utils.server("http://203.0.113.10/batak-online-30582532/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // Runs for each request sent through authRetrofit's client. It rebuilds the request with
        // extra headers instead of changing the original, because OkHttp requests cannot be
        // changed after they are built.
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();

                // Adds a JSON content type, a platform header with the value Android, and username
                // and password headers filled from Utils.u() and Utils.p(). FORCE_NETWORK skips
                // the HTTP cache, so each call reaches the server.
                Request newRequest = request.newBuilder()
                        .addHeader("Content-Type", "application/json;charset=UTF-8")
                        .addHeader("platform", "Android")
                        .addHeader("username", Utils.u())
                        .addHeader("password", Utils.p())
                        .cacheControl(CacheControl.FORCE_NETWORK).build();
                return chain.proceed(newRequest);
            }
        });

        // Same converter as retrofit, but it uses the intercepted client, so only calls made
        // through this instance carry the added headers.
        authRetrofit = new Retrofit.Builder()
                .baseUrl(Utils.server("https://203.0.113.20/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
        // Done last, so the sound ids and volume exist before any subclass code that runs after
        // super.onCreate plays a sound.
        initializeSoundPool();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set after the superclass call; onPause clears it again.
        isResume = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the loaded samples. A play method called after this point fails inside its own try
        // block instead of crashing.
        soundPool.release();
    }


    /**
     * Refreshes the player's rank and leaderboard cache from the rank service, at most once an
     * hour, then reads the user's Firebase node to merge remote win, lose and score into the
     * shared Scores object and sync name and avatar both ways. Both requests are asynchronous, so
     * the method returns before either result arrives. Without a uid it does nothing.
     */
    public void initializeFireBaseStore() {
        try {
            // Both requests below are keyed by uid, so without one there is nothing to fetch.
            if (BatakApplication.getInstance().uid == null)
                return;
            long timeNow = System.currentTimeMillis();
            // Refreshes when the stored next-update time has passed or the cached leaderboard is
            // missing or empty. For example, if the stored time is 10:00 and it is now 09:30, no
            // request is made unless the cache is empty.
            if (ProfileInfoSharedPreferences.getRankUpdateHour(this) < timeNow ||
                    ProfileInfoSharedPreferences.getLeaderboardsData(this) == null ||
                    ProfileInfoSharedPreferences.getLeaderboardsData(this).size() == 0) {
                // The next allowed time, now plus 3600000 ms, is stored before the request, so a
                // failed request also waits an hour unless the leaderboard cache is still empty.
                ProfileInfoSharedPreferences.setRankUpdateHour(this, timeNow + ONE_HOUR);
                RankService rankService = retrofit.create(RankService.class);
                Call<GetUsersRankListResponse> call = rankService.getUsersRankList(BatakApplication.getInstance().uid);
                call.enqueue(new Callback<GetUsersRankListResponse>() {
                    @Override
                    public void onResponse(Call<GetUsersRankListResponse> call, retrofit2.Response<GetUsersRankListResponse> response) {
                        try {
                            GetUsersRankListResponse rankListResponse = response.body();
                            if (rankListResponse != null) {
                                // A non-positive index is treated as no rank: it leaves rank and
                                // the stored local rank unchanged, while the user list below is
                                // still cached.
                                int index = rankListResponse.index;

                                if (index > 0) {
                                    Log.d("Rank", "rank calculated");
                                    rank = index;
                                    ProfileInfoSharedPreferences.setProfileLocalRank(BaseActivity.this, rank);
                                    // Only the menu screen redraws its profile views; other
                                    // subclasses just get the new value in the rank field and in
                                    // preferences.
                                    if (BaseActivity.this instanceof GameMenuActivity)
                                        ((GameMenuActivity) BaseActivity.this).setProfileInfos();
                                }
                                // A null or empty list keeps the previous cached leaderboard, so
                                // an empty response does not wipe it.
                                ArrayList<User> list = rankListResponse.userList;
                                if (list != null && list.size() > 0) {
                                    ProfileInfoSharedPreferences.setLeaderboardsData(BaseActivity.this, list);
                                    Log.d("Rank", "leaderboards wrote");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<GetUsersRankListResponse> call, Throwable t) {
                        Log.d("Rank", "leaderboards failed");
                        if (t != null && t.getMessage() != null)
                            Log.d("Rank", t.getMessage());
                    }
                });
            }
            // A single read of this user's node; the listener is removed after one delivery. If
            // the node does not exist, nothing is merged or written.
            usersDB.child(BatakApplication.getInstance().uid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        // Local scores act as defaults: a field that is missing or fails to parse
                        // keeps its cached value. Each field has its own try block so that one bad
                        // field does not block the others.
                        Scores scores = BatakApplication.getInstance().getScores();
                        if (dataSnapshot.exists()) {
                            Log.d("Sanpshot", " exist");
                            long win = scores.win, lose = scores.lose, score = scores.score, avatarIndex = 0;
                            try {
                                // The Long value is turned into a String and parsed as an int. A
                                // missing value gives the string null, which throws and keeps the
                                // default.
                                if (dataSnapshot.child("win").exists())
                                    win = Integer.parseInt(dataSnapshot.child("win").getValue(Long.class) + "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (dataSnapshot.child("lose").exists())
                                    lose = Integer.parseInt(dataSnapshot.child("lose").getValue(Long.class) + "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (dataSnapshot.child("score").exists())
                                    score = Integer.parseInt(dataSnapshot.child("score").getValue(Long.class) + "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The merged values are written back through setScores so that the
                            // rest of the app sees remote progress.
                            scores.score = score;
                            scores.win = win;
                            scores.lose = lose;
                            BatakApplication.getInstance().setScores(scores);

                            try {
                                // A remote name replaces the local one. If the node has no name,
                                // the local name is uploaded, so the first device to save a name
                                // sets it for the rest.
                                if (dataSnapshot.child("name").exists()) {
                                    String name = dataSnapshot.child("name").getValue(String.class);
                                    ProfileInfoSharedPreferences.setProfileLocalName(BaseActivity.this, name);
                                } else
                                    usersDB.child(BatakApplication.getInstance().uid).child("name").setValue(ProfileInfoSharedPreferences.getProfileLocalName(BaseActivity.this));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Same two-way rule as the name: a remote avatar index is stored
                                // locally, otherwise the local index is written to the node.
                                if (dataSnapshot.child("avatarIndex").exists()) {
                                    avatarIndex = Integer.parseInt(dataSnapshot.child("avatarIndex").getValue(Long.class) + "");
                                    ProfileInfoSharedPreferences.setAvatarIndex(BaseActivity.this, (int) avatarIndex);
                                } else {
                                    usersDB.child(BatakApplication.getInstance().uid).child("avatarIndex").setValue(ProfileInfoSharedPreferences.getAvatarIndex(BaseActivity.this));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Marks the node as touched on every successful read of an
                                // existing node, even when no other field changed.
                                usersDB.child(BatakApplication.getInstance().uid).child("lastUpdateTime").setValue(System.currentTimeMillis());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Refreshes the menu's profile views with the merged data; on other
                            // screens the new values only take effect when they are next read.
                            if (BaseActivity.this instanceof GameMenuActivity)
                                ((GameMenuActivity) BaseActivity.this).setProfileInfos();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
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

    /**
     * Prepares the three game sounds and the playback volume; onCreate calls it, and onDestroy
     * releases the resulting pool.
     */
    protected void initializeSoundPool() {
        // Makes the hardware volume keys adjust the music stream, the same stream the pool plays
        // on, while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // At most two sounds play at once; a third play call stops one of the streams already
        // playing.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        // The empty listener means nothing waits for loading. A play call made before its sample
        // finishes loading produces no sound.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            }
        });
        // The last argument is the load priority passed to SoundPool, and the returned id is what
        // play expects.
        shufflingId = soundPool.load(this, R.raw.shuffling_cards_4, 1);
        dealId = soundPool.load(this, R.raw.deal, 2);
        yourTurnId = soundPool.load(this, R.raw.your_turn, 3);
        AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // For example, a stream at level 6 of a maximum of 15 gives a volume of 0.4, which is then
        // used for both the left and the right channel.
        volume = actualVolume / maxVolume;
    }

    /**
     * Plays the deal sample once on a new thread. This method and the two below differ only in the
     * sample id they pass.
     */
    public void playDealSound() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Arguments are left volume, right volume, stream priority 1, no loop (0) and
                    // normal rate 1.0.
                    soundPool.play(dealId, volume, volume, 1, 0, 1f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Plays the your-turn sample once, with the same settings as the deal sound.
     */
    public void playYourTurnSound() {
        new Thread() {
            @Override
            public void run() {
                try {
                    soundPool.play(yourTurnId, volume, volume, 1, 0, 1f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Plays the shuffling sample once, with the same settings as the deal sound.
     */
    public void playShuffingSound() {
        new Thread() {
            @Override
            public void run() {
                try {
                    soundPool.play(shufflingId, volume, volume, 1, 0, 1f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public int getOwnPlayerLevel() {
        return ownPlayerLevel;
    }

    /**
     * Unlocks one achievement by id if the player can still earn it, and awards no points. It
     * works asynchronously and does nothing when Play Games is not connected.
     */
    public void unlockAchivement(final String achivementId) {
        try {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                // true forces a reload from the server, so the state checked below is current
                // rather than cached.
                Games.Achievements.load(mGoogleApiClient, true).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
                    @Override
                    public void onResult(Achievements.LoadAchievementsResult result) {
                        if (result != null && result.getAchievements() != null) {
                            AchievementBuffer buffer = result.getAchievements();
                            // Scans the whole buffer for the matching id. If no entry matches,
                            // nothing happens apart from releasing the buffer.
                            for (Achievement achievement : buffer) {
                                if (achivementId.equals(achievement.getAchievementId())) {
                                    // Hidden achievements must be revealed first, and unlocked
                                    // ones are skipped, so repeated calls do not unlock twice.
                                    if (achievement.getState() != Achievement.STATE_HIDDEN && achievement.getState() != Achievement.STATE_UNLOCKED) {
                                        // Checked again because the client can disconnect while
                                        // the load is in progress.
                                        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                                            try {
                                                Games.Achievements.unlock(mGoogleApiClient, achivementId);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // Ids are unique, so the scan stops at the first match.
                                    break;
                                }
                            }
                            // The buffer and the result both hold data that must be released by
                            // hand; each is released once, whichever branch ran.
                            buffer.release();
                        }
                        if (result != null)
                            result.release();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the one-argument version, but it also awards score points through addPlayerPoint when
     * the unlock call goes through. Because unlocked achievements are skipped, the points are
     * granted once per achievement while the loaded state is current.
     */
    public void unlockAchivement(final String achivementId, final int score) {
        try {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                Games.Achievements.load(mGoogleApiClient, true).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
                    @Override
                    public void onResult(Achievements.LoadAchievementsResult result) {
                        if (result != null && result.getAchievements() != null) {
                            AchievementBuffer buffer = result.getAchievements();
                            for (Achievement achievement : buffer) {
                                if (achivementId.equals(achievement.getAchievementId())) {
                                    if (achievement.getState() != Achievement.STATE_HIDDEN && achievement.getState() != Achievement.STATE_UNLOCKED) {
                                        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                                            try {
                                                Games.Achievements.unlock(mGoogleApiClient, achivementId);
                                                // Runs only if unlock did not throw, so failing to
                                                // unlock gives no points.
                                                addPlayerPoint(score);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                            buffer.release();
                        }
                        if (result != null)
                            result.release();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlocks one achievement, reveals the next one in the chain and awards points, all under the
     * same state check as unlockAchivement. The reveal happens only when the unlock branch runs.
     */
    public void unlockAndRevealAchivement(final String unlockAchivementId, final String revealAchivementId, final int score) {
        try {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                Games.Achievements.load(mGoogleApiClient, true).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
                    @Override
                    public void onResult(Achievements.LoadAchievementsResult result) {
                        if (result != null && result.getAchievements() != null) {
                            AchievementBuffer buffer = result.getAchievements();
                            for (Achievement achievement : buffer) {
                                if (unlockAchivementId.equals(achievement.getAchievementId())) {
                                    if (achievement.getState() != Achievement.STATE_HIDDEN && achievement.getState() != Achievement.STATE_UNLOCKED) {
                                        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                                            try {
                                                Games.Achievements.unlock(mGoogleApiClient, unlockAchivementId);
                                                // Called right after unlock in the same try block,
                                                // so an exception from unlock skips both the reveal
                                                // and the points.
                                                Games.Achievements.reveal(mGoogleApiClient, revealAchivementId);
                                                addPlayerPoint(score);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                            buffer.release();
                        }
                        if (result != null)
                            result.release();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reveals the second achievement only once the first is unlocked. Nothing is unlocked or
     * awarded here.
     */
    public void revealAchivement(final String unlockAchivementId, final String revealAchivementId) {
        try {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                Games.Achievements.load(mGoogleApiClient, true).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
                    @Override
                    public void onResult(Achievements.LoadAchievementsResult result) {
                        if (result != null && result.getAchievements() != null) {
                            AchievementBuffer buffer = result.getAchievements();
                            for (Achievement achievement : buffer) {
                                if (unlockAchivementId.equals(achievement.getAchievementId())) {
                                    if (achievement.getState() != Achievement.STATE_HIDDEN) {
                                        // Only the unlocked state leads to a reveal. A first
                                        // achievement that is still locked or hidden leaves the
                                        // second one untouched.
                                        if (achievement.getState() == Achievement.STATE_UNLOCKED) {
                                            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                                                try {
                                                    Games.Achievements.reveal(mGoogleApiClient, revealAchivementId);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                            buffer.release();
                        }
                        if (result != null)
                            result.release();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one step to an incremental achievement and awards points when that step completes it.
     * Hidden and already unlocked achievements are skipped.
     */
    public void incrementAchivement(final String achivementId, final int score) {
        try {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                Games.Achievements.load(mGoogleApiClient, true).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
                    @Override
                    public void onResult(Achievements.LoadAchievementsResult result) {
                        if (result != null && result.getAchievements() != null) {
                            AchievementBuffer buffer = result.getAchievements();
                            for (Achievement achievement : buffer) {
                                if (achivementId.equals(achievement.getAchievementId())) {
                                    if (achievement.getState() != Achievement.STATE_HIDDEN && achievement.getState() != Achievement.STATE_UNLOCKED) {
                                        // For example, with 10 total steps and 9 done, 10 - 9 = 1,
                                        // so this increment finishes the achievement and the
                                        // points are added first. At 8 of 10 the difference is 2
                                        // and no points are given.
                                        if ((achievement.getTotalSteps() - achievement.getCurrentSteps()) == 1)
                                            addPlayerPoint(score);
                                        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                                            try {
                                                // The step count is always 1. Points for the final
                                                // step were already added above, even if this call
                                                // throws.
                                                Games.Achievements.increment(mGoogleApiClient, achivementId, 1);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                            buffer.release();
                        }
                        if (result != null)
                            result.release();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reveals one achievement only when it is currently hidden; it does not unlock it.
     */
    public void revealAchivement(final String achivementId) {
        try {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                Games.Achievements.load(mGoogleApiClient, true).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
                    @Override
                    public void onResult(Achievements.LoadAchievementsResult result) {
                        if (result != null && result.getAchievements() != null) {
                            AchievementBuffer buffer = result.getAchievements();
                            for (Achievement achievement : buffer) {
                                if (achivementId.equals(achievement.getAchievementId())) {
                                    // Revealed or unlocked achievements are left alone, so calling
                                    // this again is harmless.
                                    if (achievement.getState() == Achievement.STATE_HIDDEN) {
                                        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                                            try {
                                                Games.Achievements.reveal(mGoogleApiClient, achivementId);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                            buffer.release();
                        }
                        if (result != null)
                            result.release();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the bonus tier from the total number of games played, unlocks that tier's achievement
     * with its points and reveals the next tier.
     */
    public void revealBonusAchivements() {
        try {
            long total = BatakApplication.getInstance().getScores().totalPlayedCount;
            // For example, a total of 250 falls in the 100 to 499 range, so bonus_100 is unlocked
            // for 50 points and bonus_500 is revealed. Totals below 10 match no branch and do
            // nothing.
            if (total >= 10 && total < 100) {
                unlockAchivement(getString(R.string.bonus_10), 5);
                revealAchivement(getString(R.string.bonus_100));
            } else if (total >= 100 && total < 500) {
                unlockAchivement(getString(R.string.bonus_100), 50);
                revealAchivement(getString(R.string.bonus_500));
            } else if (total >= 500 && total < 1000) {
                unlockAchivement(getString(R.string.bonus_500), 250);
                revealAchivement(getString(R.string.bonus_1000));
            } else if (total >= 1000 && total < 5000) {
                unlockAchivement(getString(R.string.bonus_1000), 500);
                revealAchivement(getString(R.string.bonus_5000));
            } else if (total >= 5000 && total < 10000) {
                unlockAchivement(getString(R.string.bonus_5000), 2500);
                revealAchivement(getString(R.string.bonus_10000));
            } else if (total >= 10000 && total < 50000) {
                unlockAchivement(getString(R.string.bonus_10000), 5000);
                revealAchivement(getString(R.string.bonus_50000));
            } else if (total >= 50000) {
                unlockAchivement(getString(R.string.bonus_50000), 25000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds points to the shared score, then publishes it to the Play Games score leaderboard if
     * connected, otherwise to the user's Firebase node. Only one of the two is written per call.
     */
    public void addPlayerPoint(long point) {
        try {
            Scores scores = BatakApplication.getInstance().getScores();
            // The total changes before any network step, so the local score grows even if both
            // remote paths fail.
            scores.score += point;
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                // Submits the new total, not the added amount; for example, a score of 1200 plus
                // 300 submits 1500.
                Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.score_leaderboard), scores.score);
            } else {
                // Without a uid there is no Firebase node, and this return also skips the
                // setScores call at the end of the method.
                if (BatakApplication.getInstance().uid == null)
                    return;
                try {
                    usersDB.child(BatakApplication.getInstance().uid).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // A missing node is created in full from local data, with the name
                            // included only when a local name is set, so no empty name is stored.
                            if (!dataSnapshot.exists()) {
                                Map<String, Object> scoreMap = new HashMap<>();
                                scoreMap.put("score", scores.score);
                                scoreMap.put("win", scores.win);
                                scoreMap.put("lose", scores.lose);
                                scoreMap.put("avatarIndex", ProfileInfoSharedPreferences.getAvatarIndex(BaseActivity.this));
                                scoreMap.put("lastUpdateTime", System.currentTimeMillis());
                                if (!ProfileInfoSharedPreferences.getProfileLocalName(BaseActivity.this).equals(""))
                                    scoreMap.put("name", ProfileInfoSharedPreferences.getProfileLocalName(BaseActivity.this));
                                usersDB.child(BatakApplication.getInstance().uid).setValue(scoreMap);
                                Log.d("Sanpshot", "not exist");
                            } else {
                                // An existing node's score is replaced only if it is lower than
                                // the local one, which stops a device with an older total from
                                // lowering it. A value that is missing or cannot be parsed also
                                // leads to a write.
                                boolean shouldWrite = false;
                                try {
                                    if (Integer.parseInt(dataSnapshot.child("score").getValue(Long.class) + "") < scores.score)
                                        shouldWrite = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    shouldWrite = true;

                                }
                                if (shouldWrite)
                                    usersDB.child(BatakApplication.getInstance().uid).child("score").setValue(scores.score);
                                try {
                                    // Updated on each write to an existing node, even when the
                                    // score was not higher.
                                    usersDB.child(BatakApplication.getInstance().uid).child("lastUpdateTime").setValue(System.currentTimeMillis());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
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
            // Runs before the asynchronous Firebase callback, so the new total is stored right
            // away.
            BatakApplication.getInstance().setScores(scores);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Submits the given win count to the Play Games win leaderboard when connected; otherwise the
     * count is not sent anywhere.
     */
    public void setPlayerWinCount(long winCount) {
        try {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.win_leaderboard), winCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a game result. The won event adds a win and submits the win leaderboard, the lost
     * event adds a loss, and any other id changes neither count. The result then goes to Play
     * Games events when connected, otherwise to Firebase.
     */
    public void incrementPlayerEvent(final String eventId) {
        try {
            Scores scores = BatakApplication.getInstance().getScores();
            // Event ids are compared with the string resources, so callers must pass those
            // resource values.
            if (eventId.equals(getString(R.string.won_event))) {
                scores.win += 1;
                setPlayerWinCount(scores.win);
            } else if (eventId.equals(getString(R.string.lost_event)))
                scores.lose += 1;
            // Each reported event also counts one game played on Play Games, for example a won
            // event increments both the won and the total games events.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                Games.Events.increment(mGoogleApiClient, eventId, 1);
                Games.Events.increment(mGoogleApiClient, getString(R.string.total_game_played_event), 1);
            } else {
                // Without a uid there is no Firebase node; this return also skips saving scores at
                // the end.
                if (BatakApplication.getInstance().uid == null)
                    return;
                try {
                    usersDB.child(BatakApplication.getInstance().uid).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (!dataSnapshot.exists()) {
                                Map<String, Object> scoreMap = new HashMap<>();
                                scoreMap.put("score", scores.score);
                                scoreMap.put("win", scores.win);
                                scoreMap.put("lose", scores.lose);
                                scoreMap.put("avatarIndex", ProfileInfoSharedPreferences.getAvatarIndex(BaseActivity.this));
                                scoreMap.put("lastUpdateTime", System.currentTimeMillis());
                                if (!ProfileInfoSharedPreferences.getProfileLocalName(BaseActivity.this).equals(""))
                                    scoreMap.put("name", ProfileInfoSharedPreferences.getProfileLocalName(BaseActivity.this));
                                usersDB.child(BatakApplication.getInstance().uid).setValue(scoreMap);
                                Log.d("Sanpshot", "not exist");
                            } else {
                                boolean shouldWrite = false;
                                // Only the counter that matches the event is compared and written.
                                // Each side writes when the stored value is lower or cannot be
                                // read, so a count on the node never goes down from this path.
                                if (eventId.equals(getString(R.string.won_event))) {
                                    try {
                                        if (Integer.parseInt(dataSnapshot.child("win").getValue(Long.class) + "") < scores.win)
                                            shouldWrite = true;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        shouldWrite = true;
                                    }
                                    if (shouldWrite)
                                        usersDB.child(BatakApplication.getInstance().uid).child("win").setValue(scores.win);
                                } else {
                                    // Any event other than won_event reaches this branch, so the
                                    // lose count is the one compared here.
                                    try {
                                        if (Integer.parseInt(dataSnapshot.child("lose").getValue(Long.class) + "") < scores.lose)
                                            shouldWrite = true;
                                    } catch (Exception e) {
                                        shouldWrite = true;
                                    }
                                    if (shouldWrite)
                                        usersDB.child(BatakApplication.getInstance().uid).child("lose").setValue(scores.lose);
                                }
                                try {
                                    usersDB.child(BatakApplication.getInstance().uid).child("lastUpdateTime").setValue(System.currentTimeMillis());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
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
            // Stores the changed win or lose count before the Firebase callback runs.
            BatakApplication.getInstance().setScores(scores);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Claims the quest's current milestone when Play Games is connected and awards the reward
     * described in the milestone's data. If claiming or parsing throws, a fixed reward of 300
     * points and a fixed message are given instead.
     */
    protected void claimTheQuests(Quest quest) {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Log.i("QUESTS", quest.getQuestId() + " completed!!!");
            Gson gson = new GsonBuilder().create();
            try {
                // The claim call comes before parsing, so a reward that cannot be parsed still
                // leaves the milestone claimed and falls back to 300 points.
                Games.Quests.claim(mGoogleApiClient, quest.getQuestId(), quest.getCurrentMilestone().getMilestoneId());
                // Reward data is read as UTF-8 JSON into a MilestoneModel, which gives the score
                // to add and an optional message.
                MilestoneModel milestoneModel = gson.fromJson(new String(quest.getCurrentMilestone().getCompletionRewardData(), Charset.forName("UTF-8")), MilestoneModel.class);
                if (milestoneModel != null) {
                    addPlayerPoint(milestoneModel.score);
                    if (milestoneModel.message != null)
                        showToast(this, milestoneModel.message, CONFIRM);
                }
            } catch (Exception e) {
                // Any exception in the try block leads here, including one thrown by the claim
                // call itself.
                addPlayerPoint(300);
                showToast(this, "Tebrikler, 300 puan kazandınız!", CONFIRM);
            }
        }
    }

    /**
     * Shows a warning dialog that cannot be dismissed except through OK, which closes the dialog
     * and then finishes the activity. Failures while building or showing the dialog are ignored.
     */
    public void showAlert(String message) {
        try {
            // Set before building, so the flag can stay true if building or showing throws
            // afterwards.
            isAlertShowing = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(getString(R.string.warning));
            builder.setMessage(message).setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    isAlertShowing = false;
                    try {
                        dialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Finishes the screen after the dialog is cancelled, so the user leaves this
                    // activity whenever they confirm.
                    BaseActivity.this.finish();
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Same dialog as showAlert, but OK only closes it and the activity stays open.
     */
    public void showAlert2(String message) {
        try {
            isAlertShowing = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(getString(R.string.warning));
            builder.setMessage(message).setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    isAlertShowing = false;
                    try {
                        dialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Shows a title and message dialog with one OK button after a 100 ms delay.
     */
    public static void showInfoPopup(final Context context, final String title, final String message) {
        // The Handler attaches to the calling thread's Looper, so this must be called from a
        // thread that has one, such as the main thread. The dialog is shown later, on that same
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(title);
                    builder.setMessage(message).setCancelable(false).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                dialog.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    try {
                        alert.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                }
            }
        }, 100);
    }

    // Starts the activity through the SafeDK call logger
    private static void startViewActivity(Context context, Intent intent) {
        // The log line is written before the null check, so it appears even when no activity
        // starts.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;
        context.startActivity(intent);
    }

    /**
     * Shows a dialog at once whose OK button opens this app's store listing through the market URI
     * and then closes the dialog.
     */
    public static void showUpdatePopup(final Context context, final String title, final String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message).setCancelable(false).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        // Starting the store page is wrapped separately, so a device with no app
                        // able to handle the URI still closes the dialog.
                        startViewActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.obrilio.batak")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        dialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            AlertDialog alert = builder.create();
            try {
                alert.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }
    }

    /**
     * After one second, shows a dialog whose positive button, labelled by the caller, opens the
     * given link and whose cancel button just closes it.
     */
    public static void showActionPopup(final Context context, final String title, final String message, final String link, final String positiveButtonText) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(title);
                    builder.setMessage(message).setCancelable(false).setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The dialog is closed before the link opens. Unlike the other
                            // buttons, this cancel is not wrapped in its own try block.
                            dialog.cancel();
                            try {
                                startViewActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                dialog.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    try {
                        alert.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                }
            }
        }, 1000);
    }

    /**
     * Keeps the display from sleeping while this activity's window is visible; nothing in this
     * class clears the flag.
     */
    protected void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Maps a 1-based level to its rank title string: 1 gives er and 12 gives maresal.
     */
    public static String getLevelName(Context context, int level) {
        String name;
        switch (level) {
            case 1:
                name = context.getString(R.string.er);
                break;
            case 2:
                name = context.getString(R.string.assubay);
                break;
            case 3:
                name = context.getString(R.string.subay);
                break;
            case 4:
                name = context.getString(R.string.yuzbasi);
                break;
            case 5:
                name = context.getString(R.string.binbasi);
                break;
            case 6:
                name = context.getString(R.string.yarbay);
                break;
            case 7:
                name = context.getString(R.string.albay);
                break;
            case 8:
                name = context.getString(R.string.tuggeneral);
                break;
            case 9:
                name = context.getString(R.string.tumgeneral);
                break;
            case 10:
                name = context.getString(R.string.korgeneral);
                break;
            case 11:
                name = context.getString(R.string.orgeneral);
                break;
            case 12:
                name = context.getString(R.string.maresal);
                break;
            // Level 0, negative values and anything above 12 all fall back to the er title.
            default:
                name = context.getString(R.string.er);
                break;
        }
        return name;
    }

    /**
     * Turns a rank title back into a 0-based number: er gives 0 and maresal gives 11, so its
     * numbering runs one lower than getLevelName, where er is 1.
     */
    public static int getLevel(Context context, String level) {
        // The fixed literal Farketmez is checked before the resource titles and gives -1.
        if (level.equals("Farketmez")) {
            return -1;
        } else if (level.equals(context.getString(R.string.er))) {
            return 0;
        } else if (level.equals(context.getString(R.string.assubay))) {
            return 1;
        } else if (level.equals(context.getString(R.string.subay))) {
            return 2;
        } else if (level.equals(context.getString(R.string.yuzbasi))) {
            return 3;
        } else if (level.equals(context.getString(R.string.binbasi))) {
            return 4;
        } else if (level.equals(context.getString(R.string.yarbay))) {
            return 5;
        } else if (level.equals(context.getString(R.string.albay))) {
            return 6;
        } else if (level.equals(context.getString(R.string.tuggeneral))) {
            return 7;
        } else if (level.equals(context.getString(R.string.tumgeneral))) {
            return 8;
        } else if (level.equals(context.getString(R.string.korgeneral))) {
            return 9;
        } else if (level.equals(context.getString(R.string.orgeneral))) {
            return 10;
        } else if (level.equals(context.getString(R.string.maresal))) {
            return 11;
        }
        // Text that matches no title also returns 0, the same result as er.
        return 0;
    }

    /**
     * Shows a Crouton message on the given context for 2000 ms, with a style chosen by type. The
     * context must be an Activity; otherwise the cast throws and the exception is ignored, so
     * nothing is shown.
     */
    public static void showToast(Context context, String message, int type) {
        try {
            // Cancels all visible and queued Croutons first, so only the newest message is shown
            // instead of a queue.
            Crouton.cancelAllCroutons();
        } catch (Exception e) {
        }
        try {
            Configuration config;
            // For example, type 2 selects the info style, type 1 the alert style, and 0 or any
            // other value, such as 7, the confirm style.
            Style style = INFO == type ? Style.INFO : ALERT == type ? Style.ALERT : Style.CONFIRM;
            final Configuration.Builder builder = new Configuration.Builder();
            builder.setDuration(2000);
            config = builder.build();
            Crouton.makeText((Activity) context, message, style).setConfiguration(config).show();
        } catch (Exception e) {
        }
    }

    /**
     * Sends a model over the shared socket, under the event name taken from method.
     */
    public void emit(Method method, BaseModel model) {
        if (SocketSingleton.get().getSocket() != null) {
            // The payload is the model after ByteUtils.convertToBase64WithGzip. With no socket the
            // call does nothing, and nothing is queued for later.
            SocketSingleton.get().getSocket().emit(method.getMethodName(), ByteUtils.convertToBase64WithGzip(model));
        }
    }


}
