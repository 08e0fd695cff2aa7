// Stand-in for Google Play services' ConnectionResult. SIGN_IN_REQUIRED is resolved by starting
// the stand-in SignInActivity for a result.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public final class ConnectionResult {

    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        // Only SIGN_IN_REQUIRED counts as resolvable here; the real class checks for a resolution
        // PendingIntent.
        return errorCode == SIGN_IN_REQUIRED;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (!hasResolution())
            throw new IntentSender.SendIntentException("No resolution for error " + errorCode);
        activity.startActivityForResult(new Intent(activity, SignInActivity.class), requestCode);
    }
}
