package com.ralnerix.cheezfunvideos.support;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Counts the taps that the lists pass through it, over the whole app, and shows an interstitial on
 * every TAPS_PER_AD-th one. Each instance keeps an interstitial loaded for its screen.
 */
public class GoogleAds {
    public static final int TAPS_PER_AD = 5;
    private static int taps = 0;
    private final InterstitialAd interstitialAd;

    public GoogleAds(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void caclulateIntersialAds() {
        taps++;
        if (taps % TAPS_PER_AD == 0 && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
