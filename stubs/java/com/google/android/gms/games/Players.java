// Stand-in for Play Games' Players: the signed-in player is always "Oyuncu".
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Players {

    /**
     * The player's picture is the app's own icon, so it loads without network.
     */
    public Player getCurrentPlayer(GoogleApiClient client) {
        Context context = client.getContext();
        String imageUrl = null;
        if (context != null && context.getApplicationInfo().icon != 0)
            imageUrl = "android.resource://" + context.getPackageName() + "/" + context.getApplicationInfo().icon;
        return new Player("Oyuncu", imageUrl);
    }
}
