// Stand-in for AppLovin's AppLovinSdkSettings (the stand-in ads make no sound anyway).
package com.applovin.sdk;

public final class AppLovinSdkSettings {

    AppLovinSdkSettings() {
    }

    public void setMuted(boolean muted) {
    }
}
