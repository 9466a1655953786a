package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdRequest, which is not served here and whose ad server
 * cannot be reached. It carries nothing: the stand-in ads never load.
 */
public class AdRequest {
}
