package com.google.android.gms.internal.ads;

/**
 * Stands in for the Mobile Ads SDK's internal ad-click listener that InterstitialAd hands on; no
 * ad is ever clicked.
 */
public interface dpq {
}
