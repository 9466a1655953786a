/*
 * Only onAdClosed exists here.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdListener. An InterstitialAd stand-in never loads, so
 * onAdClosed is never called here.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
