package com.google.android.gms.ads.e;

/**
 * Stands in for the Mobile Ads SDK's InitializationStatus; the game only receives it.
 */
public interface b {
}
