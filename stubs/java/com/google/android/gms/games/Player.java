// Stand-in for Play Games' Player.
package com.google.android.gms.games;

public final class Player {

    private final String displayName;
    private final String imageUrl;

    Player(String displayName, String imageUrl) {
        this.displayName = displayName;
        this.imageUrl = imageUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIconImageUrl() {
        return imageUrl;
    }

    /**
     * Same URL as the icon, unlike the real Player.
     */
    public String getHiResImageUrl() {
        return imageUrl;
    }
}
