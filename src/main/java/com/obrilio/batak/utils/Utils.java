package com.obrilio.batak.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;

import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseActivity;

import java.security.GeneralSecurityException;

/***
 * This Class contains all the static helper methods
 *
 */
public class Utils {
    /***
     * Checks compulsory internet connectivity is there or not
     *
     * @param context
     * @param isShowToast
     */
    public static boolean checkConnection(Context context, boolean isShowToast) {
        ConnectivityManager connectivity;
        NetworkInfo info;

        connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which is why null is
        // checked before isConnected().
        info = connectivity.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        } else if (isShowToast) {
            BaseActivity.showToast(
                    context,
                    context.getString(R.string.checkConnection),
                    BaseActivity.ALERT);
        }
        return false;
    }

    /***
     * Checks compulsory internet connectivity is there or not
     *
     * @param context
     * @param isShowToast
     * @param isAvoidToast:
     *            used to avoid toast when not needed
     */
    public static boolean checkConnection(Context context, boolean isShowToast,
                                          boolean isAvoidToast) {
        ConnectivityManager connectivity;
        NetworkInfo info;

        connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        info = connectivity.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        } else if (!isAvoidToast && isShowToast) {
            BaseActivity.showToast(
                    context,
                    context.getString(R.string.checkConnection),
                    BaseActivity.ALERT);
        }
        return false;
    }

    /***
     * Vibrates phone for a short amount of time
     *
     * @param context
     */
    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 500 ms. vibrate(long) needs the VIBRATE permission, otherwise it throws
        // SecurityException.
        vibrator.vibrate(500);
    }

    /**
     * Returns url with its scheme, host and port replaced by the system property batak.server
     * (e.g. http://127.0.0.1:3000) when that is set; the path stays. Without it url is returned.
     */
    public static String server(String url) {
        String server = System.getProperty("batak.server");
        if (server == null || server.length() == 0) {
            return url;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return pathStart == -1 ? server : server + url.substring(pathStart);
    }

    /**
     * Returns the decrypted string, or an empty string if decryption fails
     *
     * @return
     */
    public static String p() {
        // Starts as "", so a GeneralSecurityException from Crypto.decrypt leaves the result empty.
        // Other exception types are not caught and reach the caller.
        String decrypted = "";
        try {
            decrypted = Crypto
                    .decrypt(
                            "F3755C51405D7339C186D6EC7A0214E89CE0E3E812564632C62A81D82A71138C",
                            "34324230423423423423232323423423");
        } catch (GeneralSecurityException e) {

        }
        return decrypted;
    }

    /**
     * Returns the decrypted string, or an empty string if decryption fails
     *
     * @return
     */
    public static String u() {
        // Same as p(): returns "" if Crypto.decrypt throws GeneralSecurityException.
        String decrypted = "";
        try {
            decrypted = Crypto.decrypt("265D8878687E02B9A9EEBF26BBA69AD4",
                    "34324230423423423423232323423423");
        } catch (GeneralSecurityException e) {

        }
        return decrypted;
    }

}
