// Stand-in for Google Mobile Ads' NativeAdView: a plain frame; the ad assets are not tracked.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
    }

    public void setStoreView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setIconView(View view) {
    }

    public void setAdChoicesView(AdChoicesView adChoicesView) {
    }

    public void setMediaView(MediaView mediaView) {
    }

    /**
     * Ignored here, while the real view binds the ad to the asset views it registered.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
