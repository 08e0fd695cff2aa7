/*
 * Runs the launch screen. It initializes the ad SDK, starts a remote-config fetch that copies ad
 * and button flags into stored preferences, and plays a two-second fade-and-grow animation of the
 * splash image. When the animation ends it increments the stored launch count and hands off to the
 * game menu. The fetch is not awaited, so navigation depends only on the animation.
 */
package com.obrilio.batak;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;
import com.obrilio.batak.utils.ScreenUtils;

public class SplashActivity extends Activity {
    private ImageView splashImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws, so the title
        // bar is removed and fullscreen set first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (ScreenUtils.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        this.setContentView(R.layout.splash_activity);

        try {
            // The mediation provider is set before initialization; any exception during setup is
            // printed and the splash continues.
            AppLovinSdk.getInstance(this).setMediationProvider("max");
            AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    // AppLovin SDK is initialized, mute ad audio
                    BatakApplication.infoLog("APPLOVIN", "onSdkInitialized");
                    try {
                        AppLovinSdk.getInstance(SplashActivity.this).getSettings().setMuted(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // A minimum fetch interval of 0 makes each launch fetch fresh values instead of reusing
        // cached ones.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(0)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);

        // The listener is tied to this activity, so it is dropped once the activity stops; a fetch
        // that finishes after the splash has gone writes nothing.
        remoteConfig.fetchAndActivate().addOnSuccessListener(this, new OnSuccessListener<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                try {
                    final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                    long adShowType = remoteConfig.getLong("adShowType");
                    // Each long is narrowed by formatting then parsing. A value beyond int range,
                    // such as 3000000000, throws NumberFormatException, and because all six keys
                    // share one try, the keys after it are not stored.
                    ProfileInfoSharedPreferences.setAdShowType(SplashActivity.this, Integer.parseInt(adShowType + ""));

                    long showAdmobNativeFirst = remoteConfig.getLong("showAdmobNativeFirst");
                    ProfileInfoSharedPreferences.setShowAdmobNativeFirst(SplashActivity.this, Integer.parseInt(showAdmobNativeFirst + ""));

                    long awardAdShowType = remoteConfig.getLong("awardAdShowType");
                    ProfileInfoSharedPreferences.setAwardAdShowType(SplashActivity.this, Integer.parseInt(awardAdShowType + ""));

                    long showCreateRoomButton = remoteConfig.getLong("showCreateRoomButton");
                    ProfileInfoSharedPreferences.setShowCreateRoomButton(SplashActivity.this, Integer.parseInt(showCreateRoomButton + ""));

                    long showDownloadButton = remoteConfig.getLong("showDownloadButton");
                    ProfileInfoSharedPreferences.setShowDownloadButton(SplashActivity.this, Integer.parseInt(showDownloadButton + ""));

                    long showRewardedVideoButton = remoteConfig.getLong("showRewardedVideoButton");
                    ProfileInfoSharedPreferences.setShowRewardedVideoButton(SplashActivity.this, Integer.parseInt(showRewardedVideoButton + ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        splashImg = findViewById(R.id.splashImg);
        // The image starts invisible and at zero scale, so the animation grows it from its centre.
        splashImg.setAlpha(0f);
        splashImg.setScaleX(0);
        splashImg.setScaleY(0);
        splashImg.animate().alpha(1).scaleX(1).scaleY(1).setDuration(2000).setInterpolator(new DecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The count is incremented even if the activity is already finishing; only the
                // navigation is skipped then.
                int appStartCount = ProfileInfoSharedPreferences.getAppStartCount(SplashActivity.this);
                appStartCount += 1;
                ProfileInfoSharedPreferences.setAppStartCount(SplashActivity.this, appStartCount);

                // The guard avoids opening the menu after the user has left the splash, and finish
                // removes the splash so back does not return to it.
                if (!isFinishing()) {
                    Intent gameIntent = new Intent(SplashActivity.this, GameMenuActivity.class);
                    startActivity(gameIntent);
                    finish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
