/*
 * Stand-in for the interstitial of Google's ad SDK, an ad service that is not rebuilt here. It has
 * only the members that GoogleAds calls: loading always succeeds at once, and show() puts nothing
 * on screen but counts the ads shown, in shownCount.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    public static int shownCount = 0;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        shownCount++;
        Log.i("InterstitialAd", "interstitial shown (stand-in)");
    }
}
