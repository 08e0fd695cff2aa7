package com.obrilio.batak.utils;

import android.content.Context;
import android.content.res.Configuration;

/***
 * This helper class is used to detect device type to
 * change things according to screen size.
 *
 */
public class ScreenUtils {
    /**
     * This method is used to differentiate between
     * phones and tablets
     *
     * @param context
     * @return
     */
    public static boolean isTablet(Context context) {
        // The size bits are ordered constants: small 1, normal 2, large 3, xlarge 4. So >= LARGE
        // counts both large and xlarge, and undefined (0) is not a tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /***
     * Help to find if this is Large screen tablet device
     *
     * @param context
     * @return
     */
    public static boolean isLargeScreenTablet(Context context) {
        // This is an exact match, so an xlarge screen returns false here.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /***
     * Help to find if this is XLarge screen tablet device
     *
     * @param context
     * @return
     */
    public static boolean isXLargeScreenTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
}
