package com.google.android.gms.ads.initialization;

/**
 * Stands in for the Mobile Ads SDK's InitializationStatus; the game only receives it.
 */
public interface InitializationStatus {
}
