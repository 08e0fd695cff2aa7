// Stand-in for Google Mobile Ads' NativeAd (the app never loads one here).
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

public abstract class NativeAd {

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }

    public abstract String getHeadline();

    public abstract String getStore();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract Image getIcon();

    public abstract MediaContent getMediaContent();
}
