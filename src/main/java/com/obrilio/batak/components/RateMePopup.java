/*
 * Two stored values gate show(activity): the shown flag and the start count. Both buttons save the
 * flag and then dismiss the dialog, and only the rate button goes on to open the store page.
 */
package com.obrilio.batak.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obrilio.batak.R;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;

/**
 * A one-time "rate us" dialog. It opens once the app has been started APP_START_COUNT times
 * (SplashActivity counts the starts) and never again after either button was pressed.
 */
public class RateMePopup {

    private static final int APP_START_COUNT = 5;

    public static void show(final Activity activity) {
        // With APP_START_COUNT at 5, a count of 4 returns here; from 5 on, the dialog opens unless
        // the flag is already set.
        if (ProfileInfoSharedPreferences.getIsRatePopupShown(activity)
                || ProfileInfoSharedPreferences.getAppStartCount(activity) < APP_START_COUNT) {
            return;
        }

        final Dialog dialog = new Dialog(activity, R.style.customDialogTheme);
        dialog.setContentView(R.layout.rate_me_popup);
        dialog.setCancelable(true);
        // The back key still cancels the dialog, but that saves no flag, so a later show call
        // opens it again.
        dialog.setCanceledOnTouchOutside(false);

        dialog.findViewById(R.id.rateBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before the store launch, so a launch that throws still ends
                // the prompt.
                ProfileInfoSharedPreferences.setIsRatePopupShown(activity, true);
                dialog.dismiss();
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obrilio.batak")));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.findViewById(R.id.rateLaterBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileInfoSharedPreferences.setIsRatePopupShown(activity, true);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
