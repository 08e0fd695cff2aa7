// Stand-in for Facebook Audience Network's NativeAdBase (the app never loads a Facebook ad here).
package com.facebook.ads;

public abstract class NativeAdBase {
}
