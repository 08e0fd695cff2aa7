package com.obrilio.batak;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.obrilio.batak.base.BusProvider;
import com.obrilio.batak.model.Scores;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;

import java.util.UUID;

/**
 * The application: screen metrics, the Otto bus, the install's lasting user id, the analytics
 * tracker and the player's scores. Everything is set in onCreate, before any activity starts.
 */
public class BatakApplication extends Application {
    /**
     * Default SharedPreferences key of the install id; no other preference uses it.
     */
    private static final String INSTALL_UID_KEY = "batakInstallUid";
    private static final String TRACKING_ID = "UA-00000000-1";

    private static BatakApplication instance;
    private static Tracker mTracker;

    public static DisplayMetrics metrics;
    public static boolean isSmallWidth;

    /**
     * Key of the player in Firebase, the rank service and the socket query (userId).
     */
    public String uid;
    /**
     * Interstitials shown in this process; callers stop at 10.
     */
    public int adCount;

    private Scores scores;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        BusProvider.init();
        metrics = getResources().getDisplayMetrics();
        // Narrow phones (shortest side below 360dp) get smaller steps and cards.
        isSmallWidth = Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density < 360;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        uid = preferences.getString(INSTALL_UID_KEY, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            preferences.edit().putString(INSTALL_UID_KEY, uid).commit();
        }
    }

    public static BatakApplication getInstance() {
        return instance;
    }

    public static synchronized Tracker getmTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(instance).newTracker(TRACKING_ID);
        }
        return mTracker;
    }

    public static void infoLog(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void errorLog(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * The shared Scores instance, read once from the saved JSON; never null.
     */
    public Scores getScores() {
        if (scores == null) {
            try {
                scores = new Gson().fromJson(ProfileInfoSharedPreferences.getScores(this), Scores.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (scores == null)
                scores = new Scores();
        }
        return scores;
    }

    public void setScores(Scores scores) {
        if (scores == null)
            return;
        this.scores = scores;
        ProfileInfoSharedPreferences.setScores(this, new Gson().toJson(scores));
    }

    /**
     * The versionCode of the installed package, or 0 if it cannot be read.
     */
    public int getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Screen width in px, in the current orientation.
     */
    public int getWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in px, in the current orientation.
     */
    public int getHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }
}
