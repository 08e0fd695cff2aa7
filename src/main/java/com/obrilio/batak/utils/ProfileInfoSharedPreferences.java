package com.obrilio.batak.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.obrilio.batak.model.User;

import java.util.ArrayList;

/**
 * This class stores scores and user details in SharedPreferences
 */
public class ProfileInfoSharedPreferences {
    /**
     * Every method reassigns these fields before using them, so no state carries between calls.
     * Each call works on the default preferences of the context it is given. A key must always be
     * written and read with the same type, or the getter throws ClassCastException.
     */
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;

    /**
     * Store the scores in save state
     *
     * @param context
     * @param scores  String
     */
    public static void setScores(Context context, String scores) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        // Scores are kept Base64-encoded under "up". Anything reading this key directly, rather
        // than through getScores, sees the encoded form.
        editor.putString("up", getBase64EncodeString(scores));
        // commit() writes to disk synchronously and blocks the calling thread until done. The room
        // and button flags further down use apply() instead.
        editor.commit();
    }

    /***
     * Returns the scores in save state
     *
     * @param context
     */
    public static String getScores(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return getBase64DecodeString(sharedPreferences.getString("up", ""));
    }

    /**
     * Store the local scores in save state
     *
     * @param context
     * @param scores  String
     */
    public static void setLocalScores(Context context, String scores) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        // "lup" is a separate key from "up" but uses the same encoding, so the two score strings
        // never overwrite each other.
        editor.putString("lup", getBase64EncodeString(scores));
        editor.commit();
    }

    /***
     * Returns the local scores in save state
     *
     * @param context
     */
    public static String getLocalScores(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return getBase64DecodeString(sharedPreferences.getString("lup", ""));
    }

    /**
     * Sets isLogin boolean value in save state
     *
     * @param context
     * @param isLogin boolean
     */
    public static void setIsLogin(Context context, boolean isLogin) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("isLogin", isLogin);
        editor.commit();
    }

    /**
     * Returns the isLogin boolean value in save state
     *
     * @param context
     */
    public static boolean isLogin(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns false until setIsLogin(true) is committed, and again after clearAllUserData.
        return sharedPreferences.getBoolean("isLogin", false);
    }

    /***
     * Returns the rejectSignIn status from save state
     *
     * @param context
     */
    public static boolean getRejectSignIn(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("rejectSignIn", false);
    }

    /**
     * Sets rejectSignIn boolean value in save state
     *
     * @param context
     * @param rejectSignIn boolean
     */
    public static void setRejectSignIn(Context context, boolean rejectSignIn) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("rejectSignIn", rejectSignIn);
        editor.commit();
    }

    /**
     * Sets user's name in save state
     *
     * @param context
     * @param name
     */
    public static void setProfileName(Context context, String name) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putString("name", name);
        editor.commit();
    }

    /***
     * Returns the user name
     *
     * @param context
     */
    public static String getProfileName(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("name", "");
    }

    /**
     * Sets user's level in save state
     *
     * @param context
     * @param level
     */
    public static void setProfileLevel(Context context, int level) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("level", level);
        editor.commit();
    }

    /***
     * Returns the user level
     *
     * @param context
     */
    public static int getProfileLevel(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An unset level reads as 0, the same as a stored 0.
        return sharedPreferences.getInt("level", 0);
    }

    /**
     * Sets user's percentage level in save state
     *
     * @param context
     * @param percent
     */
    public static void setProfileLevelPercent(Context context, float percent) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putFloat("percent_float", percent);
        editor.commit();
    }

    /***
     * Returns the user level percent
     *
     * @param context
     */
    public static float getProfileLevelPercent(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored as a float under "percent_float", and an unset value reads as 0.
        return sharedPreferences.getFloat("percent_float", 0);
    }

    /**
     * Sets user's profile picture in save state
     *
     * @param context
     * @param url
     */
    public static void setProfileImageUrl(Context context, String url) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putString("url", url);
        editor.commit();
    }

    /**
     * Returns the user profile picture
     *
     * @param context
     */
    public static String getProfileImageUrl(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("url", "");
    }

    /**
     * Sets user's rank in save state
     *
     * @param context
     * @param rank
     */
    public static void setProfileRank(Context context, long rank) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putLong("rank", rank);
        editor.commit();
    }

    /***
     * Returns the user rank
     *
     * @param context
     */
    public static long getProfileRank(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A never-set rank and one reset by clearAllUserData both read as 0.
        return sharedPreferences.getLong("rank", 0);
    }

    /**
     * Sets user's strike count in save state
     *
     * @param context
     * @param strikeCount
     */
    public static void setStrikeCount(Context context, int strikeCount) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("strike", strikeCount);
        editor.commit();
    }

    /***
     * Returns user's strike count
     *
     * @param context
     */
    public static int getStrikeCount(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("strike", 0);
    }

    /**
     * Sets the app start count for total times user launch the app
     *
     * @param context
     * @param appStartCount
     */
    public static void setAppStartCount(Context context, int appStartCount) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("appStartCount", appStartCount);
        editor.commit();
    }

    /***
     * Returns the app start count for total times user launch the app
     *
     * @param context
     */
    public static int getAppStartCount(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("appStartCount", 0);
    }

    /**
     * Stores the flag for showing native ads from Admob first
     *
     * @param context
     * @param admobFirst
     */
    public static void setShowAdmobNativeFirst(Context context, int admobFirst) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("showAdmobNativeFirst", admobFirst);
        editor.commit();
    }

    /***
     * Returns the flag for showing native ads from Admob first
     *
     * @param context
     */
    public static int getShowAdmobNativeFirst(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the key written by setShowAdmobNativeFirst and returns 0 until that is called.
        return sharedPreferences.getInt("showAdmobNativeFirst", 0);
    }

    /**
     * Stores the ad type to be served
     *
     * @param context
     */
    public static void setAdShowType(Context context, int type) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("adShowType", type);
        editor.commit();
    }

    /***
     * Returns the ad type to be served
     *
     * @param context
     */
    public static int getAdShowType(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Unlike the other int flags, this one defaults to 1, so an unset value reads as type 1
        // rather than 0.
        return sharedPreferences.getInt("adShowType", 1);
    }

    /**
     * Stores the video ad pop up milles
     *
     * @param context
     */
    public static void setVideoMilles(Context context, long milles) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putLong("videoMilles", milles);
        editor.commit();
    }

    /***
     * Returns the video ad pop up milles
     *
     * @param context
     */
    public static long getVideoMilles(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An unset value reads as 0 milliseconds.
        return sharedPreferences.getLong("videoMilles", 0);
    }

    /**
     * Stores the time after which we have to show Ad
     *
     * @param context
     */
    public static void setAdMilles(Context context, long milles) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putLong("adMilles", milles);
        editor.commit();
    }

    /***
     * Returns the time after which we have to show Ad
     *
     * @param context
     */
    public static long getAdMilles(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 until setAdMilles stores a value.
        return sharedPreferences.getLong("adMilles", 0);
    }

    /**
     * Store total count of ads shown so far
     *
     * @param context
     */
    public static void setTotalAdShowCount(Context context, long count) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putLong("totalAdShowCount", count);
        editor.commit();
    }

    /***
     * Returns the total count of ads shown so far
     *
     * @param context
     */
    public static long getTotalAdShowCount(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 until a count is stored. This class only stores the value it is given and
        // never increments it.
        return sharedPreferences.getLong("totalAdShowCount", 0);
    }

    /**
     * Returns whether the "es eli oyna" message has been shown
     *
     * @param context
     */
    public static boolean getIsEsEliOynaMessageShown(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("esEliOynaMessageShown", false);
    }

    /**
     * Store in a shared preference, if we have shown the
     * "es eli oyna" message to the user
     *
     * @param context
     */
    public static void setIsEsEliOynaMessageShown(Context context, boolean state) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("esEliOynaMessageShown", state);
        editor.commit();
    }

    /**
     * Returns whether the rate pop up has been shown
     *
     * @param context
     */
    public static boolean getIsRatePopupShown(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("isRatePopupShown", false);
    }

    /**
     * Stores whether the rate pop up has been shown
     *
     * @param context
     */
    public static void setIsRatePopupShown(Context context, boolean state) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("isRatePopupShown", state);
        editor.commit();
    }

    /**
     * Sets user's localized name in save state
     *
     * @param context
     * @param name
     */
    public static void setProfileLocalName(Context context, String name) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putString("localName", name);
        editor.commit();
    }

    /***
     * Returns the user's localized name
     *
     * @param context
     */
    public static String getProfileLocalName(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("localName", "");
    }

    /**
     * Sets the user's local rank in save state
     *
     * @param context
     * @param rank
     */
    public static void setProfileLocalRank(Context context, long rank) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putLong("localRank", rank);
        editor.commit();
    }

    /***
     * Returns the user localized rank
     *
     * @param context
     */
    public static long getProfileLocalRank(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong("localRank", 0);
    }

    /**
     * Set avatar index in user's save state
     *
     * @param context
     * @param index
     */
    public static void setAvatarIndex(Context context, int index) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("avatarIndex", index);
        editor.commit();
    }

    /***
     * Returns user avatar index
     *
     * @param context
     */
    public static int getAvatarIndex(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("avatarIndex", 0);
    }

    /***
     * Returns the boolean for checking if "Avatar tips popup" is already shown
     * or not
     *
     * @param context
     */
    public static boolean isAvatarTipsShown(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("isAvatarTipsShown", false);
    }

    /**
     * Set avatar tips boolean value in user's save state
     *
     * @param context
     * @param isShown
     */
    public static void setIsAvatarTipsShown(Context context, boolean isShown) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("isAvatarTipsShown", isShown);
        editor.commit();
    }

    /***
     * Store the user's loaded leaderboard data into shared preference
     *
     * @param context
     * @param users
     */
    public static void setLeaderboardsData(Context context, ArrayList<User> users) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        // The list is turned into a single string. Only the matching ObjectSerializer.deserialize
        // in getLeaderboardsData can read it back, so both sides must change together.
        editor.putString("users", ObjectSerializer.serialize(users));
        editor.commit();
    }

    /***
     * Returns the top users from the SharedPreference, or null if they can't be read
     *
     * @param context
     */
    public static ArrayList<User> getLeaderboardsData(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<User> users = null;
        try {
            // A missing "users" key falls back to a serialized empty list, so a fresh install
            // reads back an empty list rather than null. Null is returned only when deserializing
            // or the cast throws, which the empty catch absorbs.
            users = (ArrayList<User>) ObjectSerializer.deserialize(sharedPreferences.getString("users", ObjectSerializer.serialize(new ArrayList<User>())));
        } catch (Exception e) {
        }

        // Callers must handle two distinct results: null means the stored value could not be read,
        // and an empty list means nothing was saved.
        return users;
    }

    /**
     * Sets the hour after which we have to update the rank
     *
     * @param context
     * @param hour
     */
    public static void setRankUpdateHour(Context context, long hour) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putLong("hour", hour);
        editor.commit();
    }

    /***
     * Returns the hour after which we have to update the rank
     *
     * @param context
     */
    public static long getRankUpdateHour(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to -1, so a value that was never stored differs from a stored hour of 0.
        return sharedPreferences.getLong("hour", -1);
    }

    /***
     * Returns whether the rewarded rate pop up has been shown
     *
     * @param context
     */
    public static boolean getIsRewardedRatePopupShown(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("isRewardedRatePopupShown", false);
    }

    /**
     * Stores whether the rewarded rate pop up has been shown
     *
     * @param context
     */
    public static void setIsRewardedRatePopupShown(Context context, boolean state) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("isRewardedRatePopupShown", state);
        editor.commit();
    }

    /**
     * Save award ad type in shared preference
     *
     * @param context
     * @param awardAdShowType
     */
    public static void setAwardAdShowType(Context context, int awardAdShowType) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("awardAdShowType", awardAdShowType);
        editor.commit();
    }

    /***
     * Returns the award ad type to show to user
     *
     * @param context
     */
    public static int getAwardAdShowType(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("awardAdShowType", 0);
    }

    /**
     * Stores the milles for the Batak Online pop up
     *
     * @param context
     */
    public static void setBatakOnlinePopupMilles(Context context, long milles) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putLong("batakOnlinePopupMilles", milles);
        editor.commit();
    }

    /***
     * Returns the milles for the Batak Online pop up
     *
     * @param context
     */
    public static long getBatakOnlinePopupMilles(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 until setBatakOnlinePopupMilles stores a value.
        return sharedPreferences.getLong("batakOnlinePopupMilles", 0);
    }

    /***
     * Stores the flag for show select room button
     *
     * @param context
     */
    public static void setShowSelectRoomButton(Context context, int showSelectRoomButton) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("showSelectRoomButton", showSelectRoomButton);
        // apply() updates the in-memory value at once, so a following getter sees it. The disk
        // write happens in the background, unlike the commit() calls above.
        editor.apply();
    }

    /***
     * Returns the flag for show select room button
     *
     * @param context
     */
    public static int getShowSelectRoomButton(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The four button flags below are ints, not booleans, and all default to 0 when unset.
        return sharedPreferences.getInt("showSelectRoomButton", 0);
    }

    /***
     * Stores the flag for show create room button
     *
     * @param context
     */
    public static void setShowCreateRoomButton(Context context, int showCreateRoomButton) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("showCreateRoomButton", showCreateRoomButton);
        editor.apply();
    }

    /***
     * Returns the flag for show create room button
     *
     * @param context
     */
    public static int getShowCreateRoomButton(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("showCreateRoomButton", 0);
    }

    /***
     * Stores the flag for show rewarded video button
     *
     * @param context
     */
    public static void setShowRewardedVideoButton(Context context, int showRewardedVideoButton) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("showRewardedVideoButton", showRewardedVideoButton);
        editor.apply();
    }

    /***
     * Returns the flag for show rewarded video button
     *
     * @param context
     */
    public static int getShowRewardedVideoButton(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("showRewardedVideoButton", 0);
    }

    /***
     * Stores the flag for showing the download icon.
     *
     * @param context
     */
    public static void setShowDownloadButton(Context context, int showDownloadButton) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("showDownloadButton", showDownloadButton);
        editor.apply();
    }

    /***
     * Returns the flag for showing the download icon.
     *
     * @param context
     */
    public static int getShowDownloadButton(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("showDownloadButton", 0);
    }

    /**
     * This method can be used to set Base64 encoded values in save state
     *
     * @param value String
     * @return
     */
    private static String getBase64EncodeString(String value) {
        // Both null and "" are stored as "" without encoding. Because the getters also turn ""
        // into "", saving null reads back as an empty string, not null.
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        // The bytes come from the platform default charset, and decoding uses the same one, so
        // text round-trips. Base64.DEFAULT wraps output at 76 characters and appends a newline.
        // For example, "12" is stored as "MTI=\n".
        byte[] encodeByte = android.util.Base64.encode(value.getBytes(), android.util.Base64.DEFAULT);
        Log.e("ENCODED VAL: ", new String(encodeByte));
        return new String(encodeByte);
    }

    /**
     * Returns decoded value from save state
     *
     * @param value String
     * @return
     */
    private static String getBase64DecodeString(String value) {
        // A missing "up" or "lup" key defaults to "", which returns here without touching Base64.
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        // DEFAULT decoding skips the line breaks that encoding added. Input that is not valid
        // Base64 makes decode throw IllegalArgumentException, and the exception reaches the caller
        // of getScores or getLocalScores.
        byte[] decoded = android.util.Base64.decode(value, android.util.Base64.DEFAULT);
        Log.e("DECODED VAL: ", new String(decoded));
        return new String(decoded);
    }


    /**
     * Resets login status, rank and strike count in the local shared preference
     *
     * @param context
     */
    public static void clearAllUserData(Context context) {
        // Only login, rank and strike count are reset. Name, level, scores, avatar and every other
        // key keep their values. Each setter commits on its own, so the three writes are not
        // applied together as one step.
        setIsLogin(context, false);
        setProfileRank(context, 0);
        setStrikeCount(context, 0);
    }
}
