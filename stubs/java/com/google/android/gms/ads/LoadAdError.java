// Stand-in for Google Mobile Ads' LoadAdError (stand-in ads never fail to load).
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
