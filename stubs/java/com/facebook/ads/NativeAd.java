// Stand-in for Facebook Audience Network's NativeAd (the app never loads one here).
package com.facebook.ads;

import android.view.View;
import android.widget.ImageView;

import java.util.List;

public abstract class NativeAd extends NativeAdBase {

    public abstract String getAdvertiserName();

    public abstract String getAdSocialContext();

    public abstract String getAdBodyText();

    public abstract String getAdCallToAction();

    public abstract boolean hasCallToAction();

    public abstract void registerViewForInteraction(View view, MediaView mediaView, ImageView adIconView,
            List<View> clickableViews);
}
