package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd. There is no ad server here, so an ad
 * never loads: isLoaded() stays false and show() does nothing, and every screen takes its no-ad
 * path.
 */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * The listener is dropped, so none of its callbacks ever fires.
     */
    public void setAdListener(AdListener adListener) {
    }

    public void show() {
    }
}
