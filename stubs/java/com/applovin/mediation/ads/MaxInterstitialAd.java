// Stand-in for AppLovin MAX's MaxInterstitialAd: a full-screen ad (MaxFullscreenAd) that adds
// nothing while displayed.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends MaxFullscreenAd<MaxAdListener> {

    public MaxInterstitialAd(String adUnitId, Activity activity) {
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
