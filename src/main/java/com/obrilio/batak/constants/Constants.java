/*
 * Holds app-wide settings: the server base address, an app id string, and integer codes that
 * callers compare against to decide which buttons to show and which ad source to try first.
 */
package com.obrilio.batak.constants;

public class Constants {

    /**
     * Computed once when the class loads, by passing the literal through Utils.server; every
     * reader of BASE_URL sees whatever that call returned.
     */
    public static final String BASE_URL = com.obrilio.batak.utils.Utils.server("http://203.0.113.1");
    public static final String FIREBASE_APP_ID = "YOUR_FIREBASE_APP_ID";

    /**
     * Here HIDE is 1 and SHOW is 0, the opposite of the rewarded-video and download pairs below,
     * so compare against the named constant rather than treating 1 as show.
     */
    public static final int HIDE_CREATE_ROOM_BUTTON = 1;
    public static final int SHOW_CREATE_ROOM_BUTTON = 0;
    public static final int SHOW_REWARDED_VIDEO_BUTTON = 1;
    public static final int NOT_SHOW_REWARDED_VIDEO_BUTTON = 0;
    public static final int SHOW_DOWNLOAD_BUTTON = 1; // 1 => SHOW 0 => HIDE
    public static final int NOT_SHOW_DOWNLOAD_BUTTON = 0; // 1 => SHOW 0 => HIDE
    public static final int FULL_MAX_AD_SHOW_TYPE = 4;
    public static final int NEVER_FACEBOOK_AD_SHOW_TYPE = 1;

    /**
     * The native and award pairs reuse the values 0 and 1, so one stored integer matches a
     * constant from either pair.
     */
    public static final int SHOW_ADMOB_NATIVE_FIRST = 0;
    public static final int SHOW_FACEBOOK_NATIVE_FIRST = 1;
    public static final int SHOW_ADMOB_AWARD_FIRST = 0;
    public static final int SHOW_FACEBOOK_AWARD_FIRST = 1;
    public static final int AD_SHOW_COUNT_IN_SESSION = 10;

}
