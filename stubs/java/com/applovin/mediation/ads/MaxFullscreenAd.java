// Stand-in for what AppLovin MAX's full-screen ads share: loads at once; showing a loaded ad shows
// nothing and reports displayed, what the kind of ad adds (a reward) and hidden. Callbacks go
// through the main looper to the listener set at that time.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

abstract class MaxFullscreenAd<L extends MaxAdListener> {

    L listener;
    boolean ready;
    final MaxAd ad = new MaxAd() {
    };

    public void setListener(L listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            if (listener != null)
                listener.onAdLoaded(ad);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null)
                return;
            if (!ready) {
                listener.onAdDisplayFailed(ad, () -> -1);
                return;
            }
            ready = false;
            listener.onAdDisplayed(ad);
            whileDisplayed(listener);
            listener.onAdHidden(ad);
        });
    }

    void whileDisplayed(L listener) {
    }
}
